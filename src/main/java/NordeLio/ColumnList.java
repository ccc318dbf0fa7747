package NordeLio;

/**
 * The columns of one table, found by name in any case.
 */
public class ColumnList {
    private final TableColumn[] columns;

    public ColumnList(TableColumn... columns) {
        // The array is kept as given, not copied; getColumns returns this same array.
        this.columns = columns;
    }

    public TableColumn[] getColumns() {
        return columns;
    }

    /** The column of that name, or null. */
    public TableColumn find(String name) {
        for (TableColumn c : columns) {
            // Case is ignored, so when two names differ only in case the first one wins.
            if (c.getName().equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    /** A property of the named column; null when there is no such column. */
    public String getColumnProperty(String column, String property) {
        TableColumn c = find(column);
        return c == null ? null : c.getAttribute(property);
    }

    public TableColumn get(int index) {
        return columns[index];
    }

    public int size() {
        return columns.length;
    }
}
