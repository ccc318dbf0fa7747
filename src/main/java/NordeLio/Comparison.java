package NordeLio;

import java.util.Arrays;
import java.util.List;

/**
 * A comparison of two operands. The operator is =, <>, !=, <, <=, >, >=, LIKE (with an optional
 * escape), IN and BETWEEN (the right operand is an ExpressionGroup of the list or of the two
 * bounds) or IS (the right operand is NULL). The quantifier (ANY, ALL) is null when absent. A
 * target dialect may use the operator PREDICT TRUE: the left operand alone, tested as a condition.
 */
public class Comparison extends Predicate {
    static final String PREDICT_TRUE = "PREDICT TRUE";
    final Expression left;
    final String quantifier;
    final String operator;
    final Expression right;
    final Expression escape;

    public Comparison(Expression left, String quantifier, String operator, Expression right, Expression escape) {
        this.left = left;
        this.quantifier = quantifier;
        this.operator = operator;
        this.right = right;
        this.escape = escape;
    }

    public Comparison(Expression left, CompareOperator operator, Expression right) {
        this(left, null, operator.text, right, null);
    }

    public Expression getLeft() {
        return left;
    }

    public Expression getRight() {
        return right;
    }

    public String getOperator() {
        return operator;
    }

    public String getQuantifier() {
        return quantifier;
    }

    public Expression getEscape() {
        return escape;
    }

    @Override
    List<Expression> children() {
        // right and escape may be null; the list keeps the nulls, and columnsOf skips them.
        return Arrays.asList(left, right, escape);
    }

    /** PREDICT TRUE is a truth test of the left operand alone. */
    @Override
    public String toSql() {
        if (PREDICT_TRUE.equals(operator)) {
            return left.toSql();
        }
        // Computed for every operator except PREDICT TRUE, so right must not be null for them.
        String r = right.toSql();
        if ("BETWEEN".equalsIgnoreCase(operator)) {
            List<Expression> bounds = right.children();
            // BETWEEN needs exactly two children in right: the group (1, 5) prints as 1 AND 5.
            r = bounds.get(0).toSql() + " AND " + bounds.get(1).toSql();
        }
        // The quantifier sits between the operator and the right operand, as in x = ANY (...);
        // ESCAPE comes last.
        return left.toSql() + " " + operator + " " + (quantifier == null ? "" : quantifier + " ") + r
            + (escape == null ? "" : " ESCAPE " + escape.toSql());
    }
}
