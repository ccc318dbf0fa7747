package NordeLio;

/**
 * A bookkeeping table kept in a target database (one row per replicated item). A prototype
 * instance recognises the table by its columns and creates instances bound to a connection, a
 * statement executor, a table and an entity, which create, find, insert and update its rows.
 */
abstract class StatusTableBase {
    public abstract boolean isActive();

    public abstract boolean matches(TableColumn[] columns);

    public abstract StatusTableBase create(ConnectionSource connection, SqlStatementExecutor executor, TableReference table, EntityInfo entity);

    public abstract void createTable() throws Exception;

    public abstract void dropTable() throws Exception;

    public abstract StatusRecord find(PipelineContext context, String entityId, String value) throws Exception;

    public abstract void insert(StatusRecord record) throws Exception;

    public abstract void update(StatusRecord record) throws Exception;

    public abstract Object getValue(String name, StatusRecord record) throws Exception;

    /** Whether the two column sets have the same names (any case) and types, in order. */
    static boolean sameColumns(TableColumn[] a, TableColumn[] b) {
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (!Strings.equalsIgnoreCase(a[i].getName(), b[i].getName()) || a[i].getDataType() != b[i].getDataType()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each name goes through QueryNode.name, giving "a, b"; an empty array gives "".
     */
    static String columnList(TableColumn[] columns) {
        StringBuilder sb = new StringBuilder();
        for (TableColumn c : columns) {
            sb.append(sb.length() == 0 ? "" : ", ").append(QueryNode.name(c.getName()));
        }
        return sb.toString();
    }

    /** The first row the query returns, or null. */
    static Object[] fetchRow(SqlStatementExecutor executor, String sql, ParameterList parameters) throws Exception {
        // The text is parsed on every call and run with timeout 0.
        QueryResult result = executor.run(Query.parse(sql), parameters, 0);
        if (!result.next()) {
            return null;
        }
        Object[] row = new Object[result.getColumnCount()];
        for (int i = 0; i < row.length; i++) {
            // Result columns are 1-based, hence i + 1. Only the first row is read.
            row[i] = result.getObject(i + 1);
        }
        return row;
    }
}
