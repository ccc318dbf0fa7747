package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a query on a connection and returns its rows as items (column name to value).
 */
public final class ItemLister {
    /**
     * Only static use; no instances.
     */
    private ItemLister() {
    }

    public static ExcelRowData[] listItems(String sql, ExcelConnection connection) throws Exception {
        // Runs with an empty parameter list.
        QueryResult result = connection.execute(sql, new ArrayList<>());
        List<ExcelRowData> items = new ArrayList<>();
        TableColumn[] columns = result.getColumns();
        while (result.next()) {
            ExcelRowData item = new ExcelRowData();
            for (int i = 0; i < columns.length; i++) {
                // Result columns are 1-based and the array is 0-based, hence i + 1. Every value is
                // kept in its string form.
                item.set(columns[i].getName(), Strings.asString(result.getObject(i + 1)));
            }
            items.add(item);
        }
        result.close();
        // A query with no rows gives an empty array.
        return items.toArray(new ExcelRowData[0]);
    }
}
