/**
 * Holds one string key and its string value for an IDA_PARAM.
 */
class IDA_PARAM_ELEMENT {
	String pszKey;
	String value;
}
