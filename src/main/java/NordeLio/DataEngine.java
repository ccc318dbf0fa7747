package NordeLio;

import java.util.Map;
import java.util.TreeMap;

/**
 * The connection's temporary tables, by name without case: the rows of a batch (<table>#TEMP),
 * which the batch INSERT and DELETE read, and LastResultInfo, the per-row results they leave.
 */
public class DataEngine {
    public static final String RESULTS = "LastResultInfo";

    /**
     * CASE_INSENSITIVE_ORDER makes Orders#TEMP and orders#temp the same table.
     */
    private final Map<String, DataTable> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** The table, to be read from its first row, or null. */
    public DataTable getTable(String name) {
        DataTable table = tables.get(name);
        if (table != null) {
            // Rewound on every lookup, so each reader starts at the first row whatever earlier
            // reads did.
            table.rewind();
        }
        return table;
    }

    /** Creates the table empty, replacing one of that name. */
    public void createTable(String name, TableColumn[] columns) {
        // Replaces any table of that name without warning; its rows are lost.
        tables.put(name, new DataTable(columns));
    }

    /** Creates LastResultInfo empty. */
    public void createResultTable(TableColumn[] columns) {
        createTable(RESULTS, columns);
    }

    public void dropTable(String name) {
        tables.remove(name);
    }

    public void insertRow(String table, ExcelRowData row) throws ContextException {
        DataTable t = tables.get(table);
        if (t == null) {
            // Rows go only into existing tables, so createTable must come first.
            throw ErrorFactory.create("500", "Table [{0}] was not found.", table);
        }
        t.add(row);
    }
}
