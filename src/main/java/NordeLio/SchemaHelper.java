/*
 * Static helpers for the status tables: one wraps a column in a ColumnDefinition, the other builds
 * a DROP TABLE statement and runs it.
 */
package NordeLio;

/**
 * Table definition helpers of the status tables.
 */
final class SchemaHelper {
    private SchemaHelper() {
    }

    static ColumnDefinition toColumnDefinition(TableColumn column) {
        return new ColumnDefinition(column);
    }

    static void dropTable(SqlStatementExecutor executor, TableReference table, boolean ifExists) throws Exception {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + table.toSql();
        executor.run(new Query(sql, null, StatementType.UNKNOWN), null, 0);
    }
}
