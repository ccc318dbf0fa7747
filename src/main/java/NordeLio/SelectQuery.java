package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT: its select list, FROM items (several for a comma join, until the rewrite pass folds
 * them into one join), WHERE, ORDER BY, and LIMIT/OFFSET (-1 when absent). Its filters are the
 * conditions its WHERE ANDs together.
 */
public class SelectQuery extends QueryRelation {
    private NodeList<Expression> columns = new NodeList<Expression>();
    private NodeList<TableReference> tables = new NodeList<TableReference>();
    Expression where;
    final NodeList<OrderByItem> orderBy = new NodeList<OrderByItem>();
    /**
     * -1 means no LIMIT. toSql writes LIMIT for any value of 0 or more, so LIMIT 0 is kept.
     */
    int limit = -1;
    int offset = -1;

    public NodeList<Expression> getColumns() {
        return columns;
    }

    public void setColumns(NodeList<Expression> columns) {
        this.columns = columns;
    }

    public NodeList<TableReference> getTables() {
        return tables;
    }

    public void setTables(NodeList<TableReference> tables) {
        this.tables = tables;
    }

    /** The first FROM item (the only one once the rewrite pass has run), or null. */
    public TableReference getFrom() {
        return tables.isEmpty() ? null : tables.get(0);
    }

    public Expression getWhere() {
        return where;
    }

    public NodeList<OrderByItem> getOrderBy() {
        return orderBy;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setLimitValue(Literal value) {
        // toInt is given -1, the same value that means no LIMIT.
        limit = value.getValue().toInt(-1);
    }

    /** The tables of the FROM items, taken out of their joins, in order. */
    List<TableReference> leaves() {
        List<TableReference> out = new ArrayList<TableReference>();
        for (TableReference t : tables) {
            t.leaves(out);
        }
        return out;
    }

    @Override
    public NodeList<Expression> getFilters() {
        return LogicalExpression.conjuncts(where);
    }

    /**
     * Replaces the whole WHERE with the AND of the given filters, so whatever it held before is
     * dropped.
     */
    @Override
    public void setFilters(NodeList<Expression> filters) {
        where = LogicalExpression.and(filters);
    }

    @Override
    public void accept(NodeVisitor visitor) {
        // Only the FROM items are passed to the visitor. The select list, WHERE and ORDER BY are
        // not visited.
        for (TableReference t : tables) {
            t.accept(visitor);
        }
    }

    /** The items of a select list with their aliases, separated by ", ". */
    static String selectList(NodeList<Expression> columns) {
        StringBuilder sb = new StringBuilder();
        for (Expression c : columns) {
            // The first item gets no separator, and an alias is written through name(). For
            // example, two items, the second aliased x, give "a, b AS x".
            sb.append(sb.length() == 0 ? "" : ", ").append(c.toSql()).append(c.hasAlias() ? " AS " + name(c.getAlias()) : "");
        }
        return sb.toString();
    }

    @Override
    public String toSql() {
        StringBuilder sb = new StringBuilder("SELECT ").append(selectList(columns));
        if (!tables.isEmpty()) {
            sb.append(" FROM ").append(join(tables));
        }
        if (where != null) {
            sb.append(" WHERE ").append(where.toSql());
        }
        if (!orderBy.isEmpty()) {
            sb.append(" ORDER BY ").append(join(orderBy));
        }
        // Each clause is left out when its value is negative, and OFFSET is written even when
        // there is no LIMIT.
        return sb.append(limit >= 0 ? " LIMIT " + limit : "").append(offset >= 0 ? " OFFSET " + offset : "").toString();
    }
}
