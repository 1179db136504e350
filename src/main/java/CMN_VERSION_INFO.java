/**
 * Pairs a base version with a product version, as passed to GetFileVersion.
 */
class CMN_VERSION_INFO {
	CMN_VERSION base;
	CMN_VERSION product;
}
