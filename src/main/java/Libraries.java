import java.util.ArrayList;
import java.util.List;

/**
 * Names, for each platform, the jar directory that holds its native libraries and the file names
 * to load from it. NativeUtils picks one pair by data model and OS name, then loads the list in
 * order, so reordering a list changes which library loads first.
 */
public interface Libraries {
	String WINDOWS32_LIBRARIES_PATH = "res/win/Win32/";
	/**
	 * Each list is an anonymous ArrayList subclass that fills itself in an instance initializer,
	 * which is why each one carries a serialVersionUID; the lists are mutable.
	 */
	List<String> WINDOWS32_LIBRARIES = new ArrayList<String>() {
		private static final long serialVersionUID = -7242655921883682597L;

		{
			add("xerces-c_3_1.dll");
			add("XalanMessages_1_11.dll");
			add("Xalan-C_1_11.dll");
			add("LoggingLibrary.dll");
			add("archive.dll");
			add("Idaldll.dll");
			add("IDA_CPPWrapperForJNI32.dll");
		}
	};

	String WINDOWS64_LIBRARIES_PATH = "res/win/x64/";
	List<String> WINDOWS64_LIBRARIES = new ArrayList<String>() {
		private static final long serialVersionUID = 3020930034493036072L;

		{
			add("xerces-c_3_1.dll");
			add("XalanMessages_1_11.dll");
			add("Xalan-C_1_11.dll");
			// Only the logging and wrapper library names differ from the 32-bit list.
			add("LoggingLibrary64.dll");
			add("archive.dll");
			add("Idaldll.dll");
			add("IDA_CPPWrapperForJNI64.dll");
		}
	};

	String MAC32_LIBRARIES_PATH = "res/mac/i386/";
	List<String> MAC32_LIBRARIES = new ArrayList<String>() {
		private static final long serialVersionUID = -2585854568431337870L;

		{
			add("libIdaldll.dylib");
			add("IDA_CPPWrapperForJNI.dylib");
		}
	};

	String MAC64_LIBRARIES_PATH = "res/mac/x86_64/";
	List<String> MAC64_LIBRARIES = new ArrayList<String>() {
		private static final long serialVersionUID = 2025147015992759925L;

		{
			add("libIdaldll.dylib");
			add("IDA_CPPWrapperForJNI.dylib");
		}
	};

}
