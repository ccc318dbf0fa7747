package NordeLio;

import java.util.List;

/**
 * INFORMATION_SCHEMA.TABLE_CONSTRAINTS: the PRIMARY KEY of each table that has key columns.
 */
class TableConstraintsTable extends KeyColumnUsageTable {
    TableConstraintsTable(CatalogSource source, TableColumn[] fields) {
        super(source, fields);
    }

    @Override
    List<MapTable> rows() throws Exception {
        List<MapTable> keys = super.rows();
        // Keeps only the rows of key position 1, so each table gives one constraint row. Only an
        // Integer 1 matches.
        keys.removeIf(k -> !Integer.valueOf(1).equals(k.get("ORDINAL_POSITION")));
        keys.forEach(k -> k.put("CONSTRAINT_TYPE", "PRIMARY KEY"));
        return keys;
    }
}
