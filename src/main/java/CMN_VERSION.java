/**
 * Holds a major and a minor version number as ints.
 */
class CMN_VERSION {
	int unMajor;
	int unMinor;
}
