package NordeLio;

/**
 * The row iterator of a SELECT, kept in the statement's StateStore between its pages.
 */
public class IteratorState {
    /**
     * A public field that the paging code reads and replaces directly.
     */
    public RowIterator iterator;
}
