/**
 * Pairs an axis type with a long number; GetImage takes arrays of these.
 */
class IDA_AXIS_INFO {
	IDA_AxisType nType;
	long nNumber;
}
