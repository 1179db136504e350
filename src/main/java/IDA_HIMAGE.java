/**
 * Types a handle as an image, as taken by GetImage and the image body, size and axis calls.
 */
class IDA_HIMAGE extends IDA_HANDLE {
}
