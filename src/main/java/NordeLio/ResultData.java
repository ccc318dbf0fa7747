/*
 * Serves a prebuilt list of rows through a cursor that starts before the first row (-1), moves
 * forward with next, and is parked past the end by close.
 */
package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A result held in memory: its columns, its rows and the count of changed rows.
 */
public class ResultData implements QueryResult {
    private final TableColumn[] columns;
    private final List<Object[]> rows;
    private final int count;
    private int position = -1;

    public ResultData(TableColumn[] columns, List<Object[]> rows, int count) {
        this.columns = columns;
        this.rows = rows;
        this.count = count;
    }

    @Override
    public TableColumn[] getColumns() {
        return columns;
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public boolean next() {
        // position stops at rows.size(), so calls after the end keep returning false; for two
        // rows, next gives true, true, false, false.
        if (position < rows.size()) {
            position++;
        }
        return position < rows.size();
    }

    @Override
    public Object getObject(int column) {
        // column is 1-based, as in JDBC; valid only after next has returned true.
        return rows.get(position)[column - 1];
    }

    @Override
    public int getRowCount() {
        return count;
    }

    @Override
    public void close() {
        position = rows.size();
    }

    public List<Object[]> getRows() {
        return new ArrayList<>(rows);
    }
}
