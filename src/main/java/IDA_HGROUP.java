/**
 * Types a handle as a group, as taken by GetGroup and the level and area queries.
 */
class IDA_HGROUP extends IDA_HANDLE {
}
