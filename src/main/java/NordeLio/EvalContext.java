/*
 * evaluate dispatches on the kind of expression: literals, columns and function calls give values,
 * binary expressions do arithmetic or concatenation, and predicates go to condition, which gives
 * TRUE, FALSE or null for unknown. The row is the one piece of state and is swapped with setRow,
 * so one context can walk many rows. The static compare and truth hold the typing rules shared by
 * comparisons, IN, BETWEEN and the logical operators.
 */
package NordeLio;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Evaluates the expressions of a statement over one row, calling the SQL functions by name.
 * Comparisons read numbers, text and dates as one type: a date against text parses the text, a
 * number against text reads the text as a number, and text against text ignores case (so does
 * LIKE). A comparison with NULL is unknown, which a condition does not satisfy.
 */
public class EvalContext {
    private static final ValueConverter converter = ScalarFunction.converter;
    private MapTable row;

    public EvalContext(MapTable row) {
        this.row = row;
    }

    public void setRow(MapTable row) {
        this.row = row;
    }

    /** The value of the expression for the current row; a condition gives a Boolean, or null. */
    public Object evaluate(Expression e) throws ContextException {
        if (e instanceof Literal) {
            LiteralValue v = e.getValue();
            // A TIMESTAMP literal written as text is parsed into a DateTimeValue here, so text
            // that is no date throws a ContextException from parse.
            boolean date = v != null && v.getSqlType() == Types.TIMESTAMP && v.value instanceof String;
            return date ? DateTimeValue.parse((String) v.value) : v == null ? null : v.value;
        }
        if (e instanceof ColumnRef) {
            return column((ColumnRef) e);
        }
        if (e instanceof FunctionCall) {
            return call((FunctionCall) e);
        }
        if (e instanceof BinaryExpression) {
            BinaryExpression b = (BinaryExpression) e;
            return arithmetic(b.operator, evaluate(b.left), evaluate(b.right));
        }
        if (e instanceof Predicate) {
            return condition(e);
        }
        throw ErrorFactory.create("SQL", "The expression [{0}] cannot be evaluated here.", e.toSql());
    }

    /** Whether the condition holds for the current row. */
    public boolean test(Expression condition) throws ContextException {
        return Boolean.TRUE.equals(truth(evaluate(condition)));
    }

    private Object column(ColumnRef c) throws ContextException {
        // A column reference that carries its own expression is evaluated from that expression,
        // not read from the row.
        if (c.value != null) {
            return evaluate(c.value);
        }
        // The qualified key such as "t.col" is tried before the bare name, so a joined row can
        // keep two columns of the same name apart.
        if (row != null && c.qualifier != null && row.containsKey(c.qualifier + "." + c.name)) {
            return row.get(c.qualifier + "." + c.name);
        }
        if (row != null && row.containsKey(c.name)) {
            return row.get(c.name);
        }
        throw ErrorFactory.create("SQL", "The column [{0}] does not exist.", c.toSql());
    }

    private Object call(FunctionCall f) throws ContextException {
        ScalarFunction function = ScalarFunction.forName(f.name);
        if (function == null) {
            throw ErrorFactory.create("SQL", "The function [{0}] is not supported.", f.name);
        }
        // Arguments are evaluated first, so a NULL argument reaches the function as null.
        Object[] args = new Object[f.arguments.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = evaluate(f.arguments.get(i));
        }
        try {
            return function.evaluate(this, args);
        } catch (Exception ex) {
            // ContextException passes through as it is; any other failure is wrapped with source
            // "500".
            throw ErrorFactory.wrap(ex);
        }
    }

    private Object arithmetic(String op, Object l, Object r) throws ContextException {
        if (l == null || r == null) {
            return null;
        }
        BigDecimal x = converter.number(l);
        BigDecimal y = converter.number(r);
        // "||" always joins text; "+" joins text when either side does not read as a number, so
        // 'a' + 1 gives "a1".
        if (op.equals("||") || (op.equals("+") && (x == null || y == null))) {
            return converter.asString(l, "") + converter.asString(r, "");
        }
        if (x == null || y == null) {
            throw ErrorFactory.create("SQL", "The operator {0} takes numbers, not [{1}] and [{2}].", op, l, r);
        }
        // Division or remainder by zero gives null, not an error.
        if ((op.equals("/") || op.equals("%")) && y.signum() == 0) {
            return null;
        }
        BigDecimal v = op.equals("+") ? x.add(y) : op.equals("-") ? x.subtract(y) : op.equals("*") ? x.multiply(y)
            : op.equals("/") ? x.divide(y, MathContext.DECIMAL64) : x.remainder(y);
        // Only Integer or Long operands keep a whole result, and never for "/": 7 % 2 gives 1L, 7
        // / 2 gives 3.5, 1.5 + 1 gives 2.5.
        boolean whole = !op.equals("/") && (l instanceof Integer || l instanceof Long) && (r instanceof Integer || r instanceof Long);
        return whole ? (Object) v.longValue() : (Object) v.doubleValue();
    }

    private Boolean condition(Expression e) throws ContextException {
        if (e instanceof LogicalExpression) {
            LogicalExpression l = (LogicalExpression) e;
            boolean and = l.getOperator() == LogicalOperator.And;
            // Three-valued logic: a side that decides alone (FALSE for AND, TRUE for OR) wins even
            // if the other is unknown, so NULL AND FALSE gives false and TRUE OR NULL gives true.
            Boolean a = truth(evaluate(l.left));
            if (a != null && a != and) {
                return a;
            }
            Boolean b = truth(evaluate(l.right));
            if (b != null && b != and) {
                return b;
            }
            return a == null || b == null ? null : and;
        }
        if (e instanceof NotPredicate) {
            Boolean a = truth(evaluate(((NotPredicate) e).operand));
            return a == null ? null : !a;
        }
        Comparison c = (Comparison) e;
        String op = c.operator.toUpperCase();
        Object l = evaluate(c.left);
        if (op.equals("IS")) {
            // IS only tests whether the left side is null; the right side is not evaluated.
            return l == null;
        }
        if (op.equals("IN") || op.equals("BETWEEN")) {
            // The right side's children are the list items for IN, or the lower and upper bound
            // for BETWEEN.
            return among(l, op, c.right.children());
        }
        Object r = evaluate(c.right);
        if (l == null || r == null) {
            return null;
        }
        if (op.equals("LIKE")) {
            String escape = c.escape == null ? null : converter.asString(evaluate(c.escape), null);
            return like(converter.asString(l, ""), converter.asString(r, ""), escape);
        }
        int d = compare(l, r);
        switch (op) {
            case "=": return d == 0;
            case "<>": case "!=": return d != 0;
            case "<": return d < 0;
            case "<=": return d <= 0;
            case ">": return d > 0;
            case ">=": return d >= 0;
            default: throw ErrorFactory.create("SQL", "The operator [{0}] is not supported.", c.operator);
        }
    }

    /** IN: equal to one of the items; BETWEEN: within the two bounds. */
    private Boolean among(Object l, String op, List<Expression> items) throws ContextException {
        Object[] v = new Object[items.size()];
        boolean unknown = l == null;
        for (int i = 0; i < v.length; i++) {
            v[i] = evaluate(items.get(i));
            // IN stops at the first equal item, so 1 IN (NULL, 1) is true; without a match, any
            // null item or a null left side makes the result unknown.
            if (l != null && v[i] != null && op.equals("IN") && compare(l, v[i]) == 0) {
                return true;
            }
            unknown |= v[i] == null;
        }
        if (unknown) {
            return null;
        }
        // Both bounds are inclusive and taken in order, so BETWEEN 5 AND 1 is never true.
        return op.equals("BETWEEN") && compare(l, v[0]) >= 0 && compare(l, v[1]) <= 0;
    }

    private static boolean like(String value, String pattern, String escape) {
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            // An escape counts only when it is one character and not the last; the next character
            // is then literal, so '10!%' with escape '!' matches only "10%".
            if (escape != null && escape.length() == 1 && ch == escape.charAt(0) && i + 1 < pattern.length()) {
                re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else {
                re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
            }
        }
        // DOTALL lets % and _ match line breaks, and matches() requires the whole value to fit the
        // pattern.
        int flags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL;
        return Pattern.compile(re.toString(), flags).matcher(value).matches();
    }

    /** Orders two non-null values after reading them as one type (see the class comment). */
    static int compare(Object a, Object b) {
        if (a instanceof DateTimeValue || b instanceof DateTimeValue || a instanceof java.util.Date || b instanceof java.util.Date) {
            DateTimeValue x = converter.toDate(a, null);
            DateTimeValue y = converter.toDate(b, null);
            // When either side will not convert to a date, the rules below are tried instead.
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            // Both sides go through truth, so TRUE compares equal to 1 and false sorts before
            // true.
            return Boolean.compare(truth(a), truth(b));
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = converter.number(a);
            BigDecimal y = converter.number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        // The last resort is text without case, so 'abc' = 'ABC' holds.
        return converter.asString(a, "").compareToIgnoreCase(converter.asString(b, ""));
    }

    /** A value as a truth value: a number is true unless 0, text as Strings.toBoolean reads it. */
    private static Boolean truth(Object v) {
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        BigDecimal n = converter.number(v);
        // A value that converter.number reads is true unless zero; otherwise its text goes to
        // Strings.toBoolean with false as the default.
        return n != null ? n.signum() != 0 : Strings.toBoolean(converter.asString(v, ""), false);
    }
}
