/*
 * Builds the STATISTICS system table from the sys_indexes query of its CatalogSource, keeping only
 * rows whose catalog listed accepts.
 */
package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.STATISTICS: the index columns of sys_indexes.
 */
class StatisticsTable extends SchemaTable {
    StatisticsTable(CatalogSource source, TableColumn[] fields) {
        super(source, fields);
    }

    @Override
    List<MapTable> rows() throws Exception {
        List<MapTable> rows = new ArrayList<>();
        for (Object[] i : source.query("SELECT CatalogName, SchemaName, TableName, IsUnique, IndexName, ColumnName FROM sys_indexes")) {
            if (listed(i[0])) {
                // NON_UNIQUE is 0 only when IsUnique is Boolean.TRUE; false, null or any other
                // value gives 1.
                rows.add(row("TABLE_CATALOG", i[0], "TABLE_SCHEMA", i[1], "TABLE_NAME", i[2], "NON_UNIQUE", Boolean.TRUE.equals(i[3]) ? 0 : 1,
                    "INDEX_NAME", i[4], "COLUMN_NAME", i[5]));
            }
        }
        return rows;
    }
}
