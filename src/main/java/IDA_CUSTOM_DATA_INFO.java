/**
 * Holds a name and description; GetSupportedCustomData takes an array of these.
 */
class IDA_CUSTOM_DATA_INFO {
	String pszName;
	String pszDescription;
}
