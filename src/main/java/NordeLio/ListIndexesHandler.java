/*
 * Lists primary-key columns as index rows, one committed row per key column, for one named table
 * or every loaded table.
 */
package NordeLio;

/**
 * coreListIndexes (sys_indexes): the primary key of each sheet table, or of the table named by the
 * TableName input, as one row per key column (the Id column).
 */
public class ListIndexesHandler implements RequestSource {
    @Override
    public void process(RequestContext context) throws ContextException {
        // A missing or empty TableName selects every table from loadTables; otherwise only that
        // table is loaded.
        String name = context.getProperty("TableName");
        ExcelTableInfo[] tables = Strings.isEmpty(name) ? TableLoader.loadTables(context).getTables()
            : new ExcelTableInfo[] {TableLoader.loadTableInfo(context, name, true)};
        for (ExcelTableInfo table : tables) {
            ColumnList columns = TableLoader.loadColumns(context, table.getCatalog(), table.getSchema(), table.getTableName());
            for (TableColumn column : columns.getColumns()) {
                // A column with no IsKey attribute counts as false, so a table without key columns
                // adds no rows.
                if (Strings.toBoolean(column.getAttribute("IsKey"), false)) {
                    // Every field is set again before each commitRow, so a table with two key
                    // columns gives two rows, both named PrimaryKey. Unique, primary and sort
                    // order are fixed for all rows; only the names and Type vary.
                    context.set("IndexName", "PrimaryKey");
                    context.set("ColumnName", column.getName());
                    context.set("CatalogName", table.getCatalog());
                    context.set("SchemaName", table.getSchema());
                    context.set("TableName", table.getTableName());
                    context.set("IsUnique", "true");
                    context.set("IsPrimary", "true");
                    context.set("Type", column.getAttribute("DataTypeName"));
                    context.set("SortOrder", "A");
                    context.commitRow();
                }
            }
        }
    }

    /**
     * This source gives no description.
     */
    @Override
    public String getDescription() {
        return null;
    }
}
