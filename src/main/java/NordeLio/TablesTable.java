package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.TABLES: the sheet tables (BASE TABLE) and the views.
 */
class TablesTable extends SchemaTable {
    /** The types listed (null: all). */
    protected String[] types;

    TablesTable(CatalogSource source, TableColumn[] fields) {
        super(source, fields);
    }

    @Override
    List<MapTable> rows() throws Exception {
        List<MapTable> rows = new ArrayList<>();
        for (Object[] t : source.tables(catalog, filter("TABLE_SCHEMA"), filter("TABLE_NAME"), types)) {
            rows.add(row("TABLE_CATALOG", t[0], "TABLE_SCHEMA", t[1], "TABLE_NAME", t[2], "TABLE_TYPE", "TABLE".equals(t[3]) ? "BASE TABLE" : t[3],
                "TABLE_COMMENT", t[4]));
        }
        return rows;
    }
}
