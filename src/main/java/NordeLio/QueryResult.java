package NordeLio;

/**
 * The rows and columns of an executed statement, read forward by the JDBC result set. Columns are
 * 1-based.
 */
public interface QueryResult {
    TableColumn[] getColumns() throws Exception;

    int getColumnCount();

    boolean next() throws Exception;

    /**
     * Columns are counted from 1.
     */
    Object getObject(int column) throws Exception;

    /** The number of rows the statement changed, or -1 for a query. */
    int getRowCount() throws Exception;

    void close() throws Exception;

    /** Moves back one row; a forward-only result cannot. */
    default boolean previous() throws Exception {
        // False means the cursor did not move.
        return false;
    }

    /** Moves to the row (from 1); a forward-only result cannot. */
    default boolean absolute(int row) throws Exception {
        return false;
    }

    /** The value of a column; size is the most of it the reader takes (0 for all). */
    default Object getValue(int column, int size) throws Exception {
        // The default ignores size and returns the whole value.
        return getObject(column);
    }

    /** Keeps only the rows the filter keeps; a result that reads every row ignores it. */
    default void setRowFilter(RowFilter filter) {
    }
}
