package NordeLio;

/**
 * A column found for a table definition.
 */
class ColumnSpec {
}
