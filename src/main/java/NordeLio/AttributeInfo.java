package NordeLio;

/**
 * An attribute of a user-defined type as the metadata lists it (none here).
 */
class AttributeInfo {
}
