package NordeLio;

/**
 * The format found for a column of a table definition.
 */
class ColumnFormatSpec {
}
