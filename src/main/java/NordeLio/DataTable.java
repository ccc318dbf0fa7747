package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of the DataEngine: rows of text under named columns, read forward with next. A row
 * that brings a column the table lacks adds that column.
 */
public class DataTable implements ResultRow {
    private final List<String> columns = new ArrayList<>();
    private final List<ExcelRowData> rows = new ArrayList<>();
    /**
     * Starts before the first row, so the first next() lands on row 0. getValue before any next()
     * fails on index -1.
     */
    private int current = -1;

    DataTable(TableColumn[] columns) {
        for (TableColumn c : columns) {
            this.columns.add(c.getName());
        }
    }

    /**
     * Unknown names are appended at the end, so the indexes of the existing columns stay valid.
     */
    void add(ExcelRowData row) {
        for (String name : row.getNames()) {
            if (indexOf(name) < 0) {
                columns.add(name);
            }
        }
        rows.add(row);
    }

    void rewind() {
        current = -1;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public int getRowCount() {
        return rows.size();
    }

    /** Moves to the next row; false after the last. */
    public boolean next() {
        return ++current < rows.size();
    }

    @Override
    public int indexOf(String column) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase(column)) {
                return i;
            }
        }
        return -1;
    }

    /** The current row's value of the column at the index. */
    @Override
    public String getValue(int index) {
        // The value is read by the column's name, so it follows the row's own names and not the
        // row's field order.
        return rows.get(current).get(columns.get(index));
    }
}
