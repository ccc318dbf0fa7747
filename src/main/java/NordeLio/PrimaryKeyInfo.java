package NordeLio;

/**
 * A column of a table's primary key as the metadata lists it (none here).
 */
class PrimaryKeyInfo {
}
