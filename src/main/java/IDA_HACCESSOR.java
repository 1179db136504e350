/**
 * Types a handle as an accessor, the first argument of most native calls.
 */
class IDA_HACCESSOR extends IDA_HANDLE {
}
