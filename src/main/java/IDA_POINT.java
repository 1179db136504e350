/**
 * Holds a point as integer x and y, one of the kinds a Value can hold.
 */
class IDA_POINT {
	int x;
	int y;
}
