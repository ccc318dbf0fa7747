/*
 * Lists each procedure's inputs: for every routine row of the parent table, it reads the input
 * names of that routine's script and emits one IN row per input, numbered from 1.
 */
package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.PARAMETERS: the inputs of the procedures, in their declared order.
 */
class ParametersTable extends RoutinesTable {
    ParametersTable(CatalogSource source, TableColumn[] fields) {
        super(source, fields);
    }

    @Override
    List<MapTable> rows() throws Exception {
        List<MapTable> rows = new ArrayList<>();
        for (MapTable p : super.rows()) {
            // The script of a routine is its name with .RSB appended.
            List<String> inputs = ScriptEngine.forName(p.get("ROUTINE_NAME") + ".RSB").getNames("input");
            for (int i = 0; i < inputs.size(); i++) {
                rows.add(row("SPECIFIC_CATALOG", p.get("ROUTINE_CATALOG"), "SPECIFIC_SCHEMA", p.get("ROUTINE_SCHEMA"), "SPECIFIC_NAME",
                    p.get("ROUTINE_NAME"), "ORDINAL_POSITION", i + 1, "PARAMETER_MODE", "IN", "PARAMETER_NAME", inputs.get(i)));
            }
        }
        return rows;
    }
}
