/*
 * Integration tests drive IDA_JNILayer through the "PGM" accessor against files written into a
 * fresh temporary folder for each test. open writes the test files, starts the layer, opens
 * two.pgm, and stores the first area of its first group in the shared fields that the tests then
 * read. imageAt picks an image of that area by Z number. The tests check expected values as well
 * as the error codes for a stopped layer, an unknown accessor, released handles, a disconnected
 * network accessor and out-of-range indexes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/**
 * Calls the layer as a caller would, through the packaged jar.
 */
public class LayerIT {
	/**
	 * The header declares a 3x2 frame with maximum 15, and its comment lines are expected back as
	 * properties: version 2.5 is read as minor 5 and gain as the integer 3. customData expects
	 * exactly this text back.
	 */
	private static final String HEADER = "P5\n# version 2.5\n# gain 3\n# note x y\n3 2\n15\n";
	private final IDA_HACCESSOR accessor = new IDA_HACCESSOR();
	private final IDA_HFILE file = new IDA_HFILE();
	private final IDA_HAREA area = new IDA_HAREA();
	private final IDA_HIMAGE image = new IDA_HIMAGE();
	private final JINT_PTR count = new JINT_PTR();
	private IDA_JNILayer ida;
	private File folder;

	@Before
	public void open() throws IOException {
		ida = new IDA_JNILayer();
		// The prefix contains a space, and load depends on that to test extraction into a spaced
		// path.
		folder = Files.createTempDirectory("i da").toFile();
		// The file holds two 3x2 frames, Z 0 with bytes 0 to 5 and Z 1 with bytes 6 to 11, where
		// the octal escapes \10 to \13 are 8 to 11. Only Z 1 carries a gain of 1.5 and a maximum
		// of 255.
		write("two.pgm", HEADER + "\0\1\2\3\4\5P5\n# gain 1.5\n3 2\n255\n\6\7\10\11\12\13");
		// The pattern repeats 39 times, giving the 390 bytes that 130x3 pixels need.
		write("wide.pgm", "P5 130 3 255 " + "\0\1\2\3\4\5\6\7\10\11".repeat(39));
		IDA_HGROUP group = new IDA_HGROUP();
		ida.Initialize();
		ida.GetAccessor("PGM", accessor);
		ida.Open(accessor, folder + "/two.pgm", IDA_OpenMode.IDA_OM_NORMAL.value, file);
		ida.GetGroup(accessor, file, 0, group);
		assertEquals(IDA_Result.IDA_RESULT_SUCCESS, ida.GetArea(accessor, group, 0, 0, area));
	}

	private void write(String name, String content) throws IOException {
		// ISO-8859-1 turns each char from \0 to \377 into exactly one byte, so the escapes are
		// written as raw pixel values.
		Files.write(new File(folder, name).toPath(), content.getBytes("ISO-8859-1"));
	}

	/**
	 * Builds a single Z axis entry and requests that exact Z into the shared image, returning the
	 * result so a missing Z can be asserted.
	 */
	private IDA_Result imageAt(long z) {
		IDA_AXIS_INFO[] axis = { new IDA_AXIS_INFO() };
		axis[0].nType = IDA_AxisType.IDA_AT_Z;
		axis[0].nNumber = z;
		return ida.GetImage(accessor, area, null, axis, 1, image);
	}

	/** A jar in a folder with a space extracts its libraries beside it; a directory is refused. */
	@Test(expected = IOException.class)
	public void load() throws Exception {
		File jar = new File(folder, "ida.jar");
		// Copies the jar or folder this class was loaded from into the spaced temporary folder.
		Files.copy(new File(IDA_JNILayer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath(), jar.toPath());
		// A null parent forces a fresh load of IDA_JNILayer from the copy, so its constructor
		// extracts the libraries beside that jar.
		new URLClassLoader(new URL[] { jar.toURI().toURL() }, null).loadClass("IDA_JNILayer").getConstructor().newInstance();
		assertTrue(new File(folder, Libraries.MAC64_LIBRARIES_PATH + "libIdaldll.dylib").isFile());
		// Opening an output stream on a directory must throw, and that throw is the IOException
		// the test expects.
		NativeUtils.openOutputStream(folder);
	}

	@Test
	public void startAndStop() {
		ida.Terminate();
		assertEquals(IDA_Result.IDA_RESULT_ILLEGAL_STATE, ida.GetAccessor("PGM", accessor));
	}

	@Test
	public void localAccessor() {
		assertEquals(IDA_Result.IDA_RESULT_ACCESSOR_NOT_FOUND, ida.GetAccessor("TIFF", accessor));
		// The first release succeeds on the handle from open, and it leaves the handle invalid for
		// the second release.
		ida.ReleaseAccessor(accessor);
		assertEquals(IDA_Result.IDA_RESULT_INVALID_PARAM, ida.ReleaseAccessor(accessor));
	}

	@Test
	public void networkAccessor() {
		IDA_HACCESSOR network = new IDA_HACCESSOR();
		// The network accessor resolves file names relative to the folder URL, and Open works only
		// between Connect and Disconnect.
		ida.GetNetworkAccessor("file://" + folder, network);
		assertEquals(IDA_Result.IDA_RESULT_ILLEGAL_STATE, ida.Open(network, "two.pgm", 0, file));
		ida.Connect(network);
		assertEquals(IDA_Result.IDA_RESULT_SUCCESS, ida.Open(network, "two.pgm", 0, file));
		ida.Disconnect(network);
		assertEquals(IDA_Result.IDA_RESULT_ILLEGAL_STATE, ida.Open(network, "two.pgm", 0, file));
	}

	@Test
	public void files() throws IOException {
		CMN_VERSION_INFO version = new CMN_VERSION_INFO();
		ida.GetFileVersion(accessor, file, version);
		assertEquals(5, version.base.unMinor);
		// The header declares 6 pixel bytes but the body has only one.
		write("short.pgm", "P5 3 2 255 \0");
		assertEquals(IDA_Result.IDA_RESULT_FILE_CORRUPT, ida.Open(accessor, folder + "/short.pgm", 0, file));
		ida.Close(accessor, file);
		assertEquals(IDA_Result.IDA_RESULT_INVALID_PARAM, ida.Close(accessor, file));
	}

	@Test
	public void structure() {
		CMN_RECT rect = new CMN_RECT();
		ida.GetAreaPosition(accessor, area, rect);
		assertEquals(3 * 2, rect.width * rect.height);
		// The file has only one group, so index 1 is out of range.
		assertEquals(IDA_Result.IDA_RESULT_INVALID_PARAM, ida.GetGroup(accessor, file, 1, new IDA_HGROUP()));
	}

	@Test
	public void properties() {
		IDA_HPROPERTY property = new IDA_HPROPERTY();
		IDA_VALUE[] value = new IDA_VALUE[1];
		JString[] keys = new JString[3];
		ida.GetAreaProperty(accessor, area, null, null, property);
		ida.GetPropertyKeyList(accessor, property, keys, 3, count);
		// keys[1] is the gain from HEADER, stored as an integer. The 1.5 gain on frame Z 1 comes
		// back as a double instead.
		ida.GetPropertyValue(accessor, property, keys[1].string, value, 1, count);
		assertEquals(3, value[0].value.nInteger);
		imageAt(1);
		ida.GetFrameProperty(accessor, image, "gray", null, property);
		ida.GetPropertyValue(accessor, property, "gain", value, 1, count);
		assertEquals(IDA_ValueType.IDA_VT_DOUBLE, value[0].nType);
	}

	@Test
	public void images() {
		IDA_AXIS_INFO[] axis = new IDA_AXIS_INFO[1];
		assertEquals(IDA_Result.IDA_RESULT_NO_IMAGE, imageAt(2));
		imageAt(1);
		ida.GetImageAxis(accessor, image, axis, 1, count);
		assertEquals(1, axis[0].nNumber);
		// Z 1 is the last frame, so nothing follows it.
		assertEquals(IDA_Result.IDA_RESULT_NO_MORE_IMAGE, ida.GetNextImage(accessor, area, null, 0, axis, 1, image));
	}

	@Test
	public void pixels() {
		CMN_RECT rect = new CMN_RECT();
		ByteBuffer buffer = ByteBuffer.allocateDirect(4);
		rect.x = 1;
		rect.width = rect.height = 2;
		imageAt(1);
		ida.GetImageBody(accessor, image, rect, buffer, 4, new JLONG_PTR());
		// With x 1 and a 2x2 window over rows 6 7 8 and 9 10 11, the read takes 7 8 and then 10
		// 11, which a big-endian getInt reads as 0x07080A0B.
		assertEquals(0x07080A0B, buffer.getInt());
	}

	@Test
	public void lut() {
		ByteBuffer lut = ByteBuffer.allocateDirect(16);
		ida.GetLUT(accessor, area, "gray", lut, lut, lut, 16, count);
		// The value 17 equals 255 / 15, where 15 is the first frame's maximum.
		assertEquals(17, lut.get(1));
	}

	@Test
	public void customData() {
		ByteBuffer buffer = ByteBuffer.allocateDirect(64);
		JLONG_PTR size = new JLONG_PTR();
		ida.GetCustomData(accessor, file, "header", null, buffer, 64, size);
		// size reports the header length, so only that many bytes are copied from the start of the
		// buffer.
		byte[] header = new byte[(int) size.size];
		buffer.get(header);
		assertEquals(HEADER, new String(header));
	}

	@Test
	public void thumbnail() {
		ByteBuffer buffer = ByteBuffer.allocateDirect(64);
		ida.Open(accessor, folder + "/wide.pgm", 0, file);
		ida.GetThumbnailData(accessor, file, buffer, 64, count);
		// The count is the number of thumbnail bytes written for the wide file.
		assertEquals(12 + 44, count.size);
		assertEquals(6, buffer.get(14));
	}

	@Test
	public void axisNames() {
		JString name = new JString();
		ida.GetAxisName(accessor, IDA_AxisType.IDA_AT_LAMBDA, name);
		assertEquals("LAMBDA", name.string);
	}
}
