package NordeLio;

/**
 * A statement other than SELECT: the table (or, for EXEC, the procedure) it names, its column
 * list (the assignments of INSERT and UPDATE, the arguments of EXEC) and its WHERE.
 */
public abstract class Statement extends QueryNode {
    TableReference table;
    /**
     * Starts as an empty list, so toSql code can iterate it without a null check.
     */
    NodeList<ColumnRef> columns = new NodeList<ColumnRef>();
    Expression where;

    public void setTable(TableReference table) {
        this.table = table;
    }

    public void setColumns(NodeList<ColumnRef> columns) {
        this.columns = columns;
    }

    public void setWhere(Expression where) {
        this.where = where;
    }

    String whereSql() {
        // The leading space lets the text be appended straight after the table name.
        return where == null ? "" : " WHERE " + where.toSql();
    }
}
