/**
 * Bundles an array of key/value elements with an int size for the property and custom-data calls.
 */
class IDA_PARAM {
	int nSize;
	IDA_PARAM_ELEMENT[] Elements;
}
