/**
 * Holds a rectangle's x, y, width and height as longs for native calls.
 */
class CMN_RECT {
	long x, y, width, height;
}
