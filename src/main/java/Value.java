class Value {
	int nInteger;
	double dDouble;
	String szString;
	IDA_POINT point;
}
