/**
 * Tags a Value with an IDA_ValueType; GetPropertyValue takes an array of these.
 */
class IDA_VALUE {
	IDA_ValueType nType;
	Value value;
}
