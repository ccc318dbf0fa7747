package NordeLio;

/**
 * A column of a table as the metadata lists it (none here).
 */
class ColumnMetadata {
}
