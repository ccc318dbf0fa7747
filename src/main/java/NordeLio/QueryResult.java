package NordeLio;

/**
 * The rows and columns of an executed statement, read forward by the JDBC result set. Columns are
 * 1-based.
 */
public interface QueryResult {
    TableColumn[] getColumns() throws Exception;

    int getColumnCount();

    boolean next() throws Exception;

    Object getObject(int column) throws Exception;

    /** The number of rows the statement changed, or -1 for a query. */
    int getRowCount() throws Exception;

    void close() throws Exception;
}
