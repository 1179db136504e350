/**
 * Mutable int box that lets a native call hand a count back through size.
 */
class JINT_PTR {
	int size;
}
