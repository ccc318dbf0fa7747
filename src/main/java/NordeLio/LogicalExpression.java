/*
 * Represents an AND or OR of two conditions, and converts between a nested AND tree and a flat
 * list of conditions.
 */
package NordeLio;

import java.util.Arrays;
import java.util.List;

/**
 * Two conditions joined by AND or OR.
 */
public class LogicalExpression extends Predicate {
    private final LogicalOperator operator;
    final Expression left;
    final Expression right;

    public LogicalExpression(LogicalOperator operator, Expression left, Expression right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public Expression getLeft() {
        return left;
    }

    public Expression getRight() {
        return right;
    }

    @Override
    List<Expression> children() {
        return Arrays.asList(left, right);
    }

    /** The conditions that a condition ANDs together (itself when it is no AND); none for null. */
    static NodeList<Expression> conjuncts(Expression e) {
        // Recursion descends only through AND nodes, left side first, so (a AND b) AND (c OR d)
        // gives [a, b, c OR d]; an OR stays whole.
        NodeList<Expression> list = new NodeList<Expression>();
        if (e instanceof LogicalExpression && ((LogicalExpression) e).operator == LogicalOperator.And) {
            list.addAll(conjuncts(((LogicalExpression) e).left));
            list.addAll(conjuncts(((LogicalExpression) e).right));
        } else if (e != null) {
            list.add(e);
        }
        return list;
    }

    /** The conditions joined by AND; null for none. */
    static Expression and(List<Expression> conditions) {
        // Folds left to right, so [a, b, c] gives (a AND b) AND c; an empty list gives null and a
        // single condition comes back unchanged.
        Expression e = null;
        for (Expression c : conditions) {
            e = e == null ? c : new LogicalExpression(LogicalOperator.And, e, c);
        }
        return e;
    }

    @Override
    public String toSql() {
        // The enum name upper-cased gives "AND" or "OR".
        return side(left) + " " + operator.name().toUpperCase() + " " + side(right);
    }

    private String side(Expression e) {
        // Only a child joined by the other operator gets parentheses, as And(Or(a, b), c) writes
        // "(a OR b) AND c"; a child with the same operator or a non-logical child is written bare.
        boolean other = e instanceof LogicalExpression && ((LogicalExpression) e).operator != operator;
        return other ? "(" + e.toSql() + ")" : e.toSql();
    }
}
