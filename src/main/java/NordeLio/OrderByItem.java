package NordeLio;

/**
 * One item of ORDER BY: an expression (a column, an alias of the select list, or any expression)
 * and its direction.
 */
public class OrderByItem extends QueryNode {
    final Expression expression;
    private final SortOrder order;

    public OrderByItem(Expression expression, SortOrder order) {
        this.expression = expression;
        this.order = order;
    }

    /**
     * This is whatever the expression reports as its name, so its meaning depends on the kind of
     * expression.
     */
    public String getColumn() {
        return expression.getName();
    }

    public SortOrder getSortOrder() {
        return order;
    }

    @Override
    public String toSql() {
        // Only Desc is written. Asc and a null order both fall back on the SQL default, which is
        // ascending.
        return expression.toSql() + (order == SortOrder.Desc ? " DESC" : "");
    }
}
