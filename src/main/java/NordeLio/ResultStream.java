package NordeLio;

/**
 * Rows read one after another.
 */
public interface ResultStream<T> {
    /** The next row, or null after the last one. */
    T next() throws Exception;
}
