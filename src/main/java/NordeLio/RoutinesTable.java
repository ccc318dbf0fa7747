/*
 * Builds one PROCEDURE row for each script array the source returns for the .RSB suffix. It skips
 * any script whose catalog, element 0, is not listed.
 */
package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.ROUTINES: the procedures that are not hidden.
 */
class RoutinesTable extends SchemaTable {
    RoutinesTable(CatalogSource source, TableColumn[] fields) {
        super(source, fields);
    }

    @Override
    List<MapTable> rows() throws Exception {
        List<MapTable> rows = new ArrayList<>();
        for (Object[] p : source.scripts(".RSB")) {
            if (listed(p[0])) {
                // Elements 1 to 3 supply the schema, the routine name and the comment.
                rows.add(row("ROUTINE_CATALOG", p[0], "ROUTINE_SCHEMA", p[1], "ROUTINE_NAME", p[2], "ROUTINE_TYPE", "PROCEDURE", "ROUTINE_COMMENT", p[3]));
            }
        }
        return rows;
    }
}
