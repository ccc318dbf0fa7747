package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A system table with fixed rows, whatever the query: none here, some in the subclasses.
 */
class StaticSchemaTable extends SchemaTable {
    StaticSchemaTable(TableColumn[] fields) {
        // No catalog source is passed, and rows() never queries one.
        super(null, fields);
    }

    @Override
    List<MapTable> rows() throws Exception {
        return new ArrayList<>();
    }
}
