import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Binds Java to native image-access libraries through JNI: constructing an instance extracts and
 * loads the platform libraries once through NativeUtils, and each native method then works on
 * typed handle objects. The signatures show how the handles chain: an accessor opens a file, a
 * file yields groups, a group yields levels and areas, and an area yields images and properties.
 * Each of these has a matching Release or Close call. Counts, sizes and strings come back through
 * JINT_PTR, JLONG_PTR and JString holders, because a callee cannot reassign a Java parameter.
 */
public class IDA_JNILayer {
	/**
	 * Shared by all instances and set only after a load succeeds, so a failed load leaves it false
	 * and the next construction tries again.
	 */
	private static boolean isLoaded = false;

	/**
	 * Class construction tries to load all necessary libraries. This is done
	 * once per execution.
	 *
	 * @throws IOException
	 */
	public IDA_JNILayer() throws IOException {
		try {
			if (!isLoaded) {
				// A native method throws UnsatisfiedLinkError if it is called before its library
				// is loaded, so this must run before any of them.
				NativeUtils.loadLibraryFromJar();
				isLoaded = true;
			}
		} catch (IOException e) {
			// Keeps the original exception as the cause, so the file or step that failed stays
			// visible.
			throw new IOException("Failed to load Libraries", e);
		}
	}

	/**
	 * Initializes the IDA libraries.
	 */
	public native IDA_Result Initialize();

	/**
	 * Deinitializes the IDA libraries.
	 */
	public native IDA_Result Terminate();

	public native IDA_Result GetAccessor(String name, IDA_HACCESSOR handle);

	public native IDA_Result ReleaseAccessor(IDA_HACCESSOR handle);

	public native IDA_Result Open(IDA_HACCESSOR accessor, String name, int openMode, IDA_HFILE handle);

	public native IDA_Result Close(IDA_HACCESSOR accessor, IDA_HFILE handle);

	public native IDA_Result Connect(IDA_HACCESSOR accessor);

	public native IDA_Result Disconnect(IDA_HACCESSOR accessor);

	/**
	 * Like the other queries, this returns the count in nCount.size, while the return value is the
	 * IDA_Result.
	 */
	public native IDA_Result GetNumOfGroups(IDA_HACCESSOR accessor, IDA_HFILE handle, JINT_PTR nCount);

	public native IDA_Result GetGroup(IDA_HACCESSOR accessor, IDA_HFILE handle, int nIndex, IDA_HGROUP handleGroup);

	public native IDA_Result ReleaseGroup(IDA_HACCESSOR accessor, IDA_HGROUP handleGroup);

	public native IDA_Result GetNumOfLevels(IDA_HACCESSOR accessor, IDA_HGROUP handleGroup, JINT_PTR nCount);

	public native IDA_Result GetLevelImageSize(IDA_HACCESSOR accessor, IDA_HGROUP handleGroup, int nLevel,
			CMN_RECT rectSize);

	public native IDA_Result GetNumOfArea(IDA_HACCESSOR accessor, IDA_HGROUP handleGroup, int nLevel, JINT_PTR nCount);

	public native IDA_Result GetArea(IDA_HACCESSOR accessor, IDA_HGROUP handleGroup, int nLevel, long nIndex,
			IDA_HAREA handleArea);

	public native IDA_Result GetAreaProperty(IDA_HACCESSOR accessor, IDA_HAREA handleArea, String pszLayer,
			IDA_PARAM pParam, IDA_HPROPERTY handleProperty);

	/**
	 * The caller passes the elements array and its size nSize as separate arguments, and nCount
	 * hands a count back through its size field.
	 */
	public native IDA_Result GetPropertyValue(IDA_HACCESSOR accessor, IDA_HPROPERTY handleProperty, String pszKeyName,
			IDA_VALUE[] elements, int nSize, JINT_PTR nCount);

	public native IDA_Result GetPropertyKeyList(IDA_HACCESSOR accessor, IDA_HPROPERTY handleProperty,
			JString[] pszKeyList, int nListSize, JINT_PTR nCount);

	public native IDA_Result ReleaseProperty(IDA_HACCESSOR accessor, IDA_HPROPERTY handleProperty);

	public native IDA_Result GetImage(IDA_HACCESSOR accessor, IDA_HAREA handleArea, String pszRoiName,
			IDA_AXIS_INFO[] axis, int nAxisCount, IDA_HIMAGE handleImage);

	public native IDA_Result GetNextImage(IDA_HACCESSOR accessor, IDA_HAREA handleArea, String[] pszRoiList,
			int nRoiCount, IDA_AXIS_INFO[] axis, int nAxisCount, IDA_HIMAGE handleImage);

	/**
	 * The caller supplies both the buffer and bufferSize, and nReadSize returns a long count
	 * through its size field.
	 */
	public native IDA_Result GetImageBody(IDA_HACCESSOR accessor, IDA_HIMAGE handleImage, CMN_RECT rectTargetSize,
			ByteBuffer buffer, long bufferSize, JLONG_PTR nReadSize);

	public native IDA_Result GetImageSize(IDA_HACCESSOR accessor, IDA_HIMAGE handleImage, CMN_RECT rectSize);

	public native IDA_Result GetFrameProperty(IDA_HACCESSOR accessor, IDA_HIMAGE handleImage, String pszChannelId,
			IDA_PARAM pParam, IDA_HPROPERTY handleProperty);

	public native IDA_Result GetImageAxis(IDA_HACCESSOR accessor, IDA_HIMAGE handleImage, IDA_AXIS_INFO[] pAxis,
			int nListSize, JINT_PTR nCount);

	public native IDA_Result GetImageChannelId(IDA_HACCESSOR accessor, IDA_HIMAGE handleImage,
			JString pszChannelId);

	public native IDA_Result ReleaseImage(IDA_HACCESSOR accessor, IDA_HIMAGE hImage);

	public native IDA_Result GetAreaPosition(IDA_HACCESSOR accessor, IDA_HAREA handleArea,
			CMN_RECT rectAreaRange);

	public native IDA_Result GetFileVersion(IDA_HACCESSOR accessor, IDA_HFILE handleFile,
			CMN_VERSION_INFO version);

	public native IDA_Result GetNetworkAccessor(String url, IDA_HACCESSOR accessor);

	/**
	 * Three separate buffers receive red, green and blue, and all three share the one nLutSize.
	 */
	public native IDA_Result GetLUT(IDA_HACCESSOR accessor, IDA_HAREA handleArea, String pszChannelId, ByteBuffer red,
			ByteBuffer green, ByteBuffer blue, int nLutSize, JINT_PTR nCount);

	/**
	 * Get custom data.
	 * @param accessor
	 * @param handleFile
	 * @param pszName
	 * @param pParam
	 * @param pBuffer
	 * @param nBufferSize
	 * @param nCount: number of bytes copied
	 */
	public native IDA_Result GetCustomData(IDA_HACCESSOR accessor, IDA_HFILE handleFile, String pszName,
			IDA_PARAM pParam, ByteBuffer pBuffer, long nBufferSize, JLONG_PTR nCount);

	public native IDA_Result GetSupportedCustomData(IDA_HACCESSOR accessor, IDA_HFILE handleFile,
            IDA_CUSTOM_DATA_INFO [] pInfos, int nListSize, JINT_PTR nCount);
	
	public native IDA_Result ReleaseArea(IDA_HACCESSOR accessor, IDA_HAREA areaHandle);

	public native IDA_Result GetAxisName(
            IDA_HACCESSOR accessor
			, IDA_AxisType iAxis, JString pszName);
	
	public native IDA_Result GetThumbnailData(IDA_HACCESSOR accessor, IDA_HFILE fileHandle, ByteBuffer pBuffer, int nBufferSize, JINT_PTR nCount);

}
