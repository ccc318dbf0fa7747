package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.CHARACTER_SETS: the one character set of the text, utf8 (the row names its
 * collation too, for CollationsTable).
 */
class CharacterSetsTable extends StaticSchemaTable {
    CharacterSetsTable(TableColumn[] fields) {
        super(fields);
    }

    @Override
    List<MapTable> rows() {
        List<MapTable> rows = new ArrayList<>();
        // One row carries both the character set columns and COLLATION_NAME, ID and IS_DEFAULT, so
        // CollationsTable can read it too.
        rows.add(row("CHARACTER_SET_NAME", "utf8", "DEFAULT_COLLATE_NAME", "utf8_general_ci", "DESCRIPTION", "UTF-8 Unicode", "MAXLEN", 3,
            "COLLATION_NAME", "utf8_general_ci", "ID", 33, "IS_DEFAULT", "Yes"));
        return rows;
    }
}
