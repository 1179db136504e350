/**
 * Mutable String box that lets a native call hand back text, such as a channel ID.
 */
class JString {
	String string;
}
