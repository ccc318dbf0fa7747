package NordeLio;

/**
 * A choice of rows handed to a result (QueryResult.setRowFilter); the results here read every row.
 */
public interface RowFilter {
}
