/**
 * Gives each open mode an int code; READ and NORMAL both map to 0, and the others are 1, 2 and 4.
 */
enum IDA_OpenMode {
	IDA_OM_READ(0), IDA_OM_WRITE(1), IDA_OM_NORMAL(0), IDA_OM_FORCE(2), IDA_OM_STREAMING(4);

	int value;

	IDA_OpenMode(int value) {
		this.value = value;
	}
}
