/*
 * Holds a CREATE TABLE's table and column definitions and renders them as SQL. Both setters must
 * be called before toSql.
 */
package NordeLio;

/**
 * CREATE TABLE table (column type, ...).
 */
public class CreateTableStatement extends QueryNode {
    private TableReference table;
    private NodeList<ColumnDefinition> columns;

    public void setTable(TableReference table) {
        this.table = table;
    }

    public void setColumns(NodeList<ColumnDefinition> columns) {
        this.columns = columns;
    }

    @Override
    public String toSql() {
        return "CREATE TABLE " + table.toSql() + " (" + join(columns) + ")";
    }
}
