package NordeLio;

import java.util.Vector;

/**
 * A table model of rows, columns and keys that a subclass makes and keeps. Adding a row or a
 * column reports it through notifyResult: the operation (ROW or COLUMN) and its position.
 */
public abstract class TableBase<R, C, K> implements TableListener {
    /**
     * Operation codes passed to notifyResult.
     */
    static final int ROW = 1;
    static final int COLUMN = 2;

    /** The listener and the list are the ones of the code that builds the model. */
    protected TableBase(Object listener, Object list, int flags) {
    }

    protected abstract R createRow();

    protected abstract C createColumn();

    protected abstract K createKey();

    protected abstract Vector getRows();

    protected abstract Vector getColumns();

    protected abstract Vector getKeys();

    @SuppressWarnings("unchecked")
    public R addRow() {
        R row = createRow();
        getRows().add(row);
        // The position is read after the add, so the first row reports 0. No duplicate flags are
        // passed.
        notifyResult(ROW, getRows().size() - 1, null);
        return row;
    }

    @SuppressWarnings("unchecked")
    public C addColumn() {
        C column = createColumn();
        getColumns().add(column);
        // As with rows, this reports the new column's index, counted after the add.
        notifyResult(COLUMN, getColumns().size() - 1, null);
        return column;
    }
}
