package NordeLio;

/**
 * Walks the rows a sub-request produced, one page after another: each row is emitted to the
 * output of the context of its page, or skipped.
 */
public class RowIterator {
    private final ExcelRowData[] rows;
    private int next;

    public RowIterator(ExcelRowData[] rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return next < rows.length;
    }

    public ExcelRowData next() {
        // Call only while hasNext is true, or the array index throws.
        return rows[next++];
    }

    /** Drops the row last read. */
    public void skip() {
    }

    /** Publishes the row last read to the context's output. */
    public void emit(RequestContext context) throws ContextException {
        // Reads next - 1, so call it only after next(); before any read the index is -1 and
        // throws.
        context.emit(rows[next - 1]);
    }
}
