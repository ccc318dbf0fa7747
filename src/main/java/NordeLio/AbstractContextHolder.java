package NordeLio;

public abstract class AbstractContextHolder extends Statement
{
    //the ALTER TABLE action
    protected final AlterAction action;

    //the columns it acts on
    protected NodeList<ColumnRef> actionColumns;

    /**
     * These options are fixed at construction, while the columns can be replaced through
     * setActionColumns.
     */
    protected final boolean ignoreCase, trimValues, strict;

    /**
     * Class constructor.
     *
     * @param action the ALTER TABLE action
     * @param actionColumns the columns it acts on
     * @param ignoreCase the ignore case
     * @param trimValues whether values are trimmed
     * @param strict whether values are compared strictly
     */
    protected AbstractContextHolder(final AlterAction action, final NodeList<ColumnRef> actionColumns, final boolean ignoreCase, final boolean trimValues, final boolean strict)
    {
        // Columns passed in are stored without copying, so the caller and this holder share the
        // same list.
        this.action = action;
        this.actionColumns = actionColumns;
        this.ignoreCase = ignoreCase;
        this.trimValues = trimValues;
        this.strict = strict;
    }

    /**
     * Class constructor.
     *
     * @param action the ALTER TABLE action
     */
    protected AbstractContextHolder(final AlterAction action)
    {
        // Defaults to an empty column list with case-sensitive, untrimmed and non-strict
        // comparison.
        this(action, new NodeList<ColumnRef>(), false, false, false);
    }

    public NodeList<ColumnRef> getActionColumns() { return actionColumns; }

    public boolean isIgnoreCase() { return ignoreCase; }

    public boolean isStrict() { return strict; }

    public boolean isTrimValues() { return trimValues; }

    public AlterAction getAction() { return action; }

    public void setActionColumns(NodeList<ColumnRef> actionColumns) { this.actionColumns = actionColumns; }

    /** ALTER TABLE table, the action and its columns, e.g. ALTER TABLE t DROP COLUMN a, b. */
    @Override
    public String toSql() {
        return "ALTER TABLE " + table.toSql() + " " + action.name().replace('_', ' ') + " " + join(actionColumns);
    }
}
