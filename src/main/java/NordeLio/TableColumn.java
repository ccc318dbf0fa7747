package NordeLio;

import java.util.Hashtable;

/**
 * A column of a table or result: its name, its java.sql.Types type and its attributes
 * (other:ColumnIndex, other:realname, ...).
 */
public class TableColumn {
    private final String name;
    private final int dataType;
    private final Hashtable<String, String> attributes = new Hashtable<>();

    public TableColumn(String name, int dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public int getDataType() {
        return dataType;
    }

    public String getAttribute(String key) {
        return attributes.get(key.toLowerCase());
    }

    public void setAttribute(String key, String value) {
        if (value != null) {
            attributes.put(key.toLowerCase(), value);
        }
    }
}
