/**
 * Enumerates the polygon, ellipse, line and point shape kinds.
 */
enum IDA_ROIShapeType {
	IDA_RST_POLYGON, IDA_RST_ELLIPSE, IDA_RST_LINE, IDA_RST_POINT
}
