/*
 * Builds INFORMATION_SCHEMA.COLUMNS from the table rows its parent lists, giving one row per
 * column of each table.
 */
package NordeLio;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.COLUMNS: the columns of the tables and views (COLUMN_KEY PRI for a key column).
 */
class ColumnsTable extends TablesTable {
    ColumnsTable(CatalogSource source, TableColumn[] fields) {
        super(source, fields);
    }

    @Override
    List<MapTable> rows() throws Exception {
        List<MapTable> rows = new ArrayList<>();
        for (MapTable t : super.rows()) {
            // The columns are looked up by the catalog, schema and name taken from the parent's
            // table row.
            TableColumn[] columns = source.columns(new Object[] {t.get("TABLE_CATALOG"), t.get("TABLE_SCHEMA"), t.get("TABLE_NAME")});
            for (int i = 0; i < columns.length; i++) {
                TableColumn c = columns[i];
                // ORDINAL_POSITION counts from 1, IS_NULLABLE is always YES, DATA_TYPE is the JDBC
                // name of the type code (12 gives VARCHAR), and COLUMN_COMMENT takes desc or, when
                // that is empty, description.
                MapTable row = row("COLUMN_NAME", c.getName(), "ORDINAL_POSITION", i + 1, "IS_NULLABLE", "YES", "DATA_TYPE",
                    JDBCType.valueOf(c.getDataType()).getName(), "COLUMN_KEY", CatalogSource.isKey(c) ? "PRI" : "", "COLUMN_COMMENT",
                    Strings.ifEmpty(c.getAttribute("desc"), c.getAttribute("description")));
                // Adds the table's own fields to each column row, so every column row repeats its
                // table's catalog, schema and name.
                row.putAll(t);
                rows.add(row);
            }
        }
        return rows;
    }
}
