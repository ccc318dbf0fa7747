package NordeLio;

import java.util.List;

/**
 * The MySQL-style proc table: the procedures by schema (db), name, type and comment.
 */
class ProcTable extends RoutinesTable {
    ProcTable(CatalogSource source, TableColumn[] fields) {
        super(source, fields);
    }

    @Override
    List<MapTable> rows() throws Exception {
        List<MapTable> rows = super.rows();
        for (MapTable p : rows) {
            // The MySQL-style keys are added to the rows in place, beside the INFORMATION_SCHEMA
            // keys; type is always PROCEDURE.
            p.putAll(row("db", p.get("ROUTINE_SCHEMA"), "name", p.get("ROUTINE_NAME"), "type", "PROCEDURE", "comment", p.get("ROUTINE_COMMENT")));
        }
        return rows;
    }
}
