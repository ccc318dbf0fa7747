/*
 * Holds an operator and two operand nodes, renders them as SQL text, and exposes both operands as
 * its children.
 */
package NordeLio;

import java.util.Arrays;
import java.util.List;

/**
 * An arithmetic or string operator between two operands: + - * / % or || (concatenation).
 */
public class BinaryExpression extends Expression {
    final String operator;
    final Expression left;
    final Expression right;

    public BinaryExpression(String operator, Expression left, Expression right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    @Override
    List<Expression> children() {
        return Arrays.asList(left, right);
    }

    @Override
    public String toSql() {
        return side(left) + " " + operator + " " + side(right);
    }

    /**
     * Wraps any nested operator expression in parentheses, even where precedence does not need
     * them: a tree for a*b+c prints as "(a * b) + c".
     */
    private static String side(Expression e) {
        return e instanceof BinaryExpression ? "(" + e.toSql() + ")" : e.toSql();
    }
}
