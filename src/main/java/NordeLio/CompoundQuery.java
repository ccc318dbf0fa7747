package NordeLio;

/**
 * Two queries joined by a set operator (UNION, UNION ALL). The parser does not read set operators;
 * the rewriters visit both sides of one.
 */
public class CompoundQuery extends QueryRelation {
    private final QueryRelation left;
    private final String operator;
    private final QueryRelation right;

    public CompoundQuery(QueryRelation left, String operator, QueryRelation right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public QueryRelation getLeft() {
        return left;
    }

    public QueryRelation getRight() {
        return right;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        // Visits the left side, then the right; the operator itself is not visited.
        visitor.visit(left);
        visitor.visit(right);
    }

    @Override
    public String toSql() {
        // No parentheses are added around either side.
        return left.toSql() + " " + operator + " " + right.toSql();
    }
}
