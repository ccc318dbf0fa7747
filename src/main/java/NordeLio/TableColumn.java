package NordeLio;

import java.util.HashMap;
import java.util.Map;

/**
 * A column of a table: its name, JDBC type code and named properties (other:realname,
 * other:filterable, ...).
 */
public class TableColumn {
    private final String name;
    private final int type;
    private final Map<String, String> properties = new HashMap<String, String>();

    public TableColumn(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getProperty(String property) {
        return properties.get(property);
    }

    public void setProperty(String property, String value) {
        properties.put(property, value);
    }
}
