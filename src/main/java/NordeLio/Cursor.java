package NordeLio;

/**
 * A forward-only walk over items: next moves to the following item, getCurrent returns it.
 */
interface Cursor {
    /**
     * Call next before getCurrent; false ends the walk.
     */
    boolean next();

    Object getCurrent();
}
