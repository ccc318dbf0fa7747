package NordeLio;

/**
 * A cell range bound to a context; subclasses supply the address and its start and end cells.
 */
abstract class CellRangeHolder {
    /**
     * The context
     */
    protected CellContext context;

    /**
     * The index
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

    public abstract String getAddress();

    public abstract CellAddress getStart();

    public abstract CellAddress getEnd();
}
