/**
 * Wraps a native handle value as a long; typed subclasses keep the handle kinds apart.
 */
class IDA_HANDLE {
	public long handle;

}
