package NordeLio;

import java.util.Collections;
import java.util.List;

/**
 * Reads comparisons of a WHERE clause as column, operator and value, for the filters that are
 * pushed to a data source.
 */
final class QueryAnalyzer {
    private QueryAnalyzer() {
    }

    /**
     * Fills column with the schema column on one side of the comparison and value with the other
     * side, valueSide: its value, or for IN the values of its list. The value side must hold no
     * column; it is evaluated in ctx (a context without a row when null). False when there is no
     * such column, or a value is NULL or cannot be evaluated.
     */
    static boolean resolveOperands(Comparison c, OperandInfo column, OperandInfo value, ColumnList schema,
        Expression valueSide, EvalContext ctx) {
        // The column side is whichever operand is not valueSide, compared by identity, so
        // valueSide must be one of c's own operand objects.
        Expression columnSide = valueSide == c.getRight() ? c.getLeft() : c.getRight();
        // A value side that reads any column cannot be evaluated without a row, so it is refused.
        if (!(columnSide instanceof ColumnRef) || !ColumnRef.columnsOf(valueSide).isEmpty()) {
            return false;
        }
        column.setColumn(schema.find(columnSide.getName()));
        boolean list = "IN".equalsIgnoreCase(c.getOperator());
        // IN needs a parenthesized list and every other operator a single value; either mismatch
        // fails.
        if (list != valueSide instanceof ExpressionGroup) {
            return false;
        }
        List<Expression> items = list ? valueSide.children() : Collections.singletonList(valueSide);
        EvalContext eval = ctx != null ? ctx : new EvalContext(null);
        for (Expression e : items) {
            Object v;
            try {
                v = eval.evaluate(e);
            } catch (ContextException ex) {
                return false;
            }
            if (v == null) {
                return false;
            }
            // A literal keeps its text as written; any other value is converted from its evaluated
            // result.
            LiteralValue written = e instanceof Literal ? e.getValue() : null;
            value.addValue(written != null ? written.toText(null) : ScalarFunction.converter.asString(v, null));
        }
        // Checked after the values are added, so value may already hold entries when this returns
        // false.
        return column.getColumn() != null;
    }

    /** The SQL keyword of the statement type, for messages. */
    static String getStatementName(StatementType type) {
        return type.name();
    }
}
