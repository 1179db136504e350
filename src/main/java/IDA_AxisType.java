/**
 * Names the three axis kinds that IDA_AXIS_INFO and GetAxisName take.
 */
enum IDA_AxisType {
	IDA_AT_TIME, IDA_AT_Z, IDA_AT_LAMBDA
}
