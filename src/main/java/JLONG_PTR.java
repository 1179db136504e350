/**
 * Mutable long box that lets a native call hand back a count, as GetImageBody and GetCustomData
 * use.
 */
class JLONG_PTR {
	long size;
}
