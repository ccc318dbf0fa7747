package NordeLio;

/**
 * One row of a result read by column position.
 */
public interface ResultRow {
    /** The position of the named column, or -1. */
    int indexOf(String column);

    /**
     * index is a position as indexOf gives it.
     */
    String getValue(int index);
}
