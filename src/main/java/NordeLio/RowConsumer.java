package NordeLio;

/**
 * Receives the rows of a sub-request one at a time (the row is also the current row of the
 * context that ran the sub-request).
 */
public interface RowConsumer {
    void processRow(ExcelRowData row) throws ContextException;
}
