package NordeLio;

public abstract class AbstractContextHolder extends Statement
{
    //the ALTER TABLE action
    protected final AlterAction context;

    //the columns it acts on
    protected NodeList<ColumnRef> listeners;

    /**
     * These options are fixed at construction, while listeners can be replaced through
     * setListeners.
     */
    protected final boolean ignoreCase, trimValues, strict;

    /**
     * Class constructor.
     *
     * @param context the context
     * @param listeners the listeners
     * @param ignoreCase the ignore case
     * @param trimValues whether values are trimmed
     * @param strict whether values are compared strictly
     */
    protected AbstractContextHolder(final AlterAction context, final NodeList<ColumnRef> listeners, final boolean ignoreCase, final boolean trimValues, final boolean strict)
    {
        // Listeners passed in are stored without copying, so the caller and this holder share the
        // same list.
        this.context = context;
        this.listeners = listeners;
        this.ignoreCase = ignoreCase;
        this.trimValues = trimValues;
        this.strict = strict;
    }

    /**
     * Class constructor.
     *
     * @param context the context
     */
    protected AbstractContextHolder(final AlterAction context)
    {
        // Defaults to an empty listener list with case-sensitive, untrimmed and non-strict
        // comparison.
        this(context, new NodeList<ColumnRef>(), false, false, false);
    }

    public NodeList<ColumnRef> getListeners() { return listeners; }

    public boolean isIgnoreCase() { return ignoreCase; }

    public boolean isStrict() { return strict; }

    public boolean isTrimValues() { return trimValues; }

    public AlterAction getContext() { return context; }

    public void setListeners(NodeList<ColumnRef> listeners) { this.listeners = listeners; }

    /** ALTER TABLE table, the action and its columns, e.g. ALTER TABLE t DROP COLUMN a, b. */
    @Override
    public String toSql() {
        return "ALTER TABLE " + table.toSql() + " " + context.name().replace('_', ' ') + " " + join(listeners);
    }
}
