package NordeLio;

public abstract class AbstractContextHolder extends ContextHolderBase
{
    //message context
    protected final MessageContext context;

    //Registered listeners
    protected fListeners listeners;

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
    protected AbstractContextHolder(final MessageContext context, final ListenerList<ContextListener> listeners, final boolean ignoreCase, final boolean trimValues, final boolean strict)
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
    protected AbstractContextHolder(final MessageContext context)
    {
        // Defaults to an empty listener list with case-sensitive, untrimmed and non-strict
        // comparison.
        this(context, new ListenerList<ContextListener>(), false, false, false);
    }

    public ListenerList<ContextListener> getListeners() { return listeners; }

    public boolean isIgnoreCase() { return ignoreCase; }

    public boolean isStrict() { return strict; }

    public boolean isTrimValues() { return trimValues; }

    public MessageContext getContext() { return context; }

    public void setListeners(ListenerList<ContextListener> listeners) { this.listeners = listeners; }

}
