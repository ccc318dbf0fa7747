/*
 * Turns each catalog and schema pair read from sys_schemas into a SCHEMATA row, keeping only pairs
 * whose catalog is listed. With no catalog set, every pair is kept.
 */
package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.SCHEMATA: the schemas of sys_schemas.
 */
class SchemataTable extends SchemaTable {
    SchemataTable(CatalogSource source, TableColumn[] fields) {
        super(source, fields);
    }

    @Override
    List<MapTable> rows() throws Exception {
        List<MapTable> rows = new ArrayList<>();
        for (Object[] s : source.query("SELECT CatalogName, SchemaName FROM sys_schemas")) {
            if (listed(s[0])) {
                rows.add(row("CATALOG_NAME", s[0], "SCHEMA_NAME", s[1]));
            }
        }
        return rows;
    }
}
