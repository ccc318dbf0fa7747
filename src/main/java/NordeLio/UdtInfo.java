package NordeLio;

/**
 * A user-defined type as the metadata lists it (none here).
 */
class UdtInfo {
}
