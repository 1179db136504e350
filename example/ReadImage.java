/*
 * Opens the file named by the first argument through the "PGM" accessor and prints its version,
 * the position of the first area of the first group, and that area's property keys. It then walks
 * every image of the area in turn, printing each image's Z number, size and mean byte value, and
 * finally prints the LUT entry count and the thumbnail size. Every handle starts empty and is
 * filled by the layer call it is passed to, and it is released in reverse order of acquisition.
 * Each call's result goes through check.
 */
import java.nio.ByteBuffer;

/**
 * Prints the figures of an image file: java ReadImage FILE. A call that fails is printed with its
 * result, and the example stops.
 */
public class ReadImage {
	public static void main(String[] args) throws Exception {
		IDA_JNILayer ida = new IDA_JNILayer();
		IDA_HACCESSOR accessor = new IDA_HACCESSOR();
		IDA_HFILE file = new IDA_HFILE();
		IDA_HGROUP group = new IDA_HGROUP();
		IDA_HAREA area = new IDA_HAREA();
		IDA_HPROPERTY property = new IDA_HPROPERTY();
		IDA_HIMAGE image = new IDA_HIMAGE();
		CMN_VERSION_INFO version = new CMN_VERSION_INFO();
		CMN_RECT rect = new CMN_RECT();
		JINT_PTR count = new JINT_PTR();
		check("Initialize", ida.Initialize());
		check("GetAccessor", ida.GetAccessor("PGM", accessor));
		check("Open", ida.Open(accessor, args[0], IDA_OpenMode.IDA_OM_READ.value, file));
		check("GetFileVersion", ida.GetFileVersion(accessor, file, version));
		System.out.println("version " + version.base.unMajor + "." + version.base.unMinor);
		check("GetGroup", ida.GetGroup(accessor, file, 0, group));
		check("GetArea", ida.GetArea(accessor, group, 0, 0, area));
		check("GetAreaPosition", ida.GetAreaPosition(accessor, area, rect));
		System.out.println("area at " + rect.x + "," + rect.y + ": " + rect.width + "x" + rect.height);
		check("GetAreaProperty", ida.GetAreaProperty(accessor, area, null, null, property));
		// The key array caps the list at 64 entries, and count.size reports how many were filled,
		// so the loop reads only those.
		JString[] keys = new JString[64];
		check("GetPropertyKeyList", ida.GetPropertyKeyList(accessor, property, keys, keys.length, count));
		for (int i = 0; i < count.size; i++) {
			System.out.println("property " + keys[i].string);
		}
		check("ReleaseProperty", ida.ReleaseProperty(accessor, property));
		IDA_AXIS_INFO[] axis = new IDA_AXIS_INFO[1];
		IDA_Result result;
		int axes = 0; // the first frame, then the one after the Z of the last
		// Passing the axis array and the axes count from the previous image is what advances the
		// walk, and any non-success result ends the loop.
		while ((result = ida.GetNextImage(accessor, area, null, 0, axis, axes, image)) == IDA_Result.IDA_RESULT_SUCCESS) {
			check("GetImageAxis", ida.GetImageAxis(accessor, image, axis, 1, count));
			// GetImageAxis fills at most one entry, so axes becomes 0 or 1 and the next call
			// continues from this image.
			axes = count.size;
			check("GetImageSize", ida.GetImageSize(accessor, image, rect));
			// The buffer holds one byte per pixel, so a 130x3 image needs 390 bytes.
			ByteBuffer pixels = ByteBuffer.allocateDirect((int) (rect.width * rect.height));
			check("GetImageBody", ida.GetImageBody(accessor, image, rect, pixels, pixels.capacity(), new JLONG_PTR()));
			double sum = 0;
			while (pixels.hasRemaining()) {
				// Masking reads the byte as unsigned, so a byte of -1 counts as 255.
				sum += pixels.get() & 0xff;
			}
			// For example, bytes 0 to 5 in a 3x2 image give 15 / 6, a mean of 2.5.
			System.out.println("Z " + axis[0].nNumber + ": " + rect.width + "x" + rect.height + ", mean "
					+ sum / pixels.capacity());
			check("ReleaseImage", ida.ReleaseImage(accessor, image));
		}
		// NO_MORE_IMAGE is the normal end of the walk, and any other result is reported through
		// check.
		if (result != IDA_Result.IDA_RESULT_NO_MORE_IMAGE) {
			check("GetNextImage", result);
		}
		// The same 8192 bytes serve as all three LUT channels and then hold the thumbnail, so each
		// call overwrites the previous contents.
		ByteBuffer buffer = ByteBuffer.allocateDirect(8192);
		check("GetLUT", ida.GetLUT(accessor, area, "gray", buffer, buffer, buffer, 256, count));
		System.out.println("LUT " + count.size + " entries");
		check("GetThumbnailData", ida.GetThumbnailData(accessor, file, buffer, buffer.capacity(), count));
		System.out.println("thumbnail " + count.size + " bytes");
		check("ReleaseArea", ida.ReleaseArea(accessor, area));
		check("ReleaseGroup", ida.ReleaseGroup(accessor, group));
		check("Close", ida.Close(accessor, file));
		check("ReleaseAccessor", ida.ReleaseAccessor(accessor));
		check("Terminate", ida.Terminate());
	}

	/**
	 * Prints the call name and result and exits with status 1, so nothing after a failing call
	 * runs, including the releases.
	 */
	private static void check(String call, IDA_Result result) {
		if (result != IDA_Result.IDA_RESULT_SUCCESS) {
			System.out.println(call + ": " + result);
			System.exit(1);
		}
	}
}
