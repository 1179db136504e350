/**
 * Types a handle as an area, as taken by GetArea, GetImage and GetAreaPosition.
 */
class IDA_HAREA extends IDA_HANDLE {
}
