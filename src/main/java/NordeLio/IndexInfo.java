package NordeLio;

/**
 * A column of a table's index as the metadata lists it (none here).
 */
class IndexInfo {
}
