/**
 * Types a handle as a file, as taken by Open, Close and the group queries.
 */
class IDA_HFILE extends IDA_HANDLE {
}
