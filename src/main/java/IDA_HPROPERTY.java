/**
 * Types a handle as a property, as taken by the property lookups and ReleaseProperty.
 */
class IDA_HPROPERTY extends IDA_HANDLE {
}
