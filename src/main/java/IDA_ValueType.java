/**
 * Names the four kinds a Value can hold: integer, double, string and point.
 */
enum IDA_ValueType {
	IDA_VT_INTEGER, IDA_VT_DOUBLE, IDA_VT_STRING, IDA_VT_POINT
}
