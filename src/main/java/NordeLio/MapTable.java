package NordeLio;

import java.util.TreeMap;

/**
 * A row of named values whose names match in any case, as SQL column names do. A joined row may
 * also hold qualified names (alias.column).
 */
public class MapTable extends TreeMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public MapTable() {
        // get("id") and get("ID") find the same entry; a put in another case replaces its value.
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
