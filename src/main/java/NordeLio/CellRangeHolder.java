package NordeLio;

import java.util.List;
import java.util.Locale;

/**
 * A relative date-range keyword of a WHERE comparison (THIS_QUARTER, THIS_YEAR, LAST_N_QUARTERS):
 * its name and its start (inclusive) and end (exclusive) as date literals, computed in a context.
 */
abstract class CellRangeHolder {
    /**
     * The context
     */
    protected CellContext context;

    /**
     * The N of a LAST_N_* keyword
     */
    protected int index;

    /**
     * Constructor for CellRangeHolder.
     */
    protected CellRangeHolder(CellContext context)
    {
        this.context = context;
    }

    /**
     * Sets the index
     *
     * @param index the index
     */
    protected void setIndex(int index)
    { this.index = index; }

    public abstract String getName();

    public abstract Literal getStart();

    public abstract Literal getEnd();

    /** The keyword of that name (any case), computed in the context; null when there is none. */
    static CellRangeHolder forName(String name, CellContext context) {
        switch (name.toUpperCase(Locale.ROOT)) {
            case "THIS_QUARTER": return new ThisQuarterRange(context);
            case "THIS_YEAR": return new ThisYearPeriod(context);
            case "LAST_N_QUARTERS": return new LastNQuartersPeriod(context);
            default: return null;
        }
    }

    /**
     * A comparison with a keyword on its right (d = THIS_YEAR, d < LAST_N_QUARTERS(2)) as the
     * comparisons with the bounds: = gives d >= start AND d < end, <> its negation, < and >=
     * compare with the start, > and <= with the end. Any other comparison is returned as it is.
     */
    static Expression expand(Comparison c, CellContext context) {
        Expression r = c.right;
        boolean named = r instanceof FunctionCall || (r instanceof ColumnRef && r.getQualifier() == null && r.children().isEmpty());
        CellRangeHolder range = named ? forName(r.getName(), context) : null;
        if (range == null) {
            return c;
        }
        List<Expression> args = r.children();
        range.setIndex(args.isEmpty() || args.get(0).getValue() == null ? 1 : args.get(0).getValue().toInt(1));
        Expression from = new Comparison(c.left, null, ">=", range.getStart(), null);
        Expression to = new Comparison(c.left, null, "<", range.getEnd(), null);
        switch (c.operator) {
            case "=": return new LogicalExpression(LogicalOperator.And, from, to);
            case "<>": case "!=": return new NotPredicate(new LogicalExpression(LogicalOperator.And, from, to));
            case "<": return new Comparison(c.left, null, "<", range.getStart(), null);
            case ">=": return from;
            case ">": return new Comparison(c.left, null, ">=", range.getEnd(), null);
            case "<=": return to;
            default: return c;
        }
    }
}
