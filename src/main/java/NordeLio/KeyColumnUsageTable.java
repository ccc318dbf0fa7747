/*
 * Derives key-column rows from the column rows of ColumnsTable, keeping primary-key columns only
 * and giving each its constraint fields.
 */
package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.KEY_COLUMN_USAGE: the key columns of each table, as its PRIMARY constraint.
 */
class KeyColumnUsageTable extends ColumnsTable {
    KeyColumnUsageTable(CatalogSource source, TableColumn[] fields) {
        super(source, fields);
    }

    @Override
    List<MapTable> rows() throws Exception {
        List<MapTable> keys = new ArrayList<>();
        int position = 0;
        for (MapTable c : super.rows()) {
            if ("PRI".equals(c.get("COLUMN_KEY"))) {
                // Positions restart whenever TABLE_NAME differs from the last kept key, so columns
                // t1.id, t1.code, t2.id get 1, 2, 1; this relies on each table's columns coming
                // together.
                boolean first = keys.isEmpty() || !keys.get(keys.size() - 1).get("TABLE_NAME").equals(c.get("TABLE_NAME"));
                position = first ? 1 : position + 1;
                c.putAll(row("CONSTRAINT_CATALOG", c.get("TABLE_CATALOG"), "CONSTRAINT_SCHEMA", c.get("TABLE_SCHEMA"), "CONSTRAINT_NAME", "PRIMARY",
                    "ORDINAL_POSITION", position));
                keys.add(c);
            }
        }
        return keys;
    }
}
