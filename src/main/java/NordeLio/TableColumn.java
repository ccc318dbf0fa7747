package NordeLio;

import java.sql.Types;
import java.util.Hashtable;

/**
 * A column of a table or result: its name, its java.sql.Types type and its attributes
 * (other:ColumnIndex, other:realname, ...), with its size and whether it is read-only (a
 * generated column).
 */
public class TableColumn {
    private final String name;
    private final int dataType;
    private final Hashtable<String, String> attributes = new Hashtable<>();
    private int size;
    /**
     * Package-private so that code in this package can mark generated columns.
     */
    boolean readOnly;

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
        // Keys are lower-cased on get and set alike, so lookups ignore case. A null key throws.
        return attributes.get(key.toLowerCase());
    }

    public void setAttribute(String key, String value) {
        // A null value is ignored and any old value stays; Hashtable cannot hold null.
        if (value != null) {
            attributes.put(key.toLowerCase(), value);
        }
    }

    /** A column to be described later, as a table model creates it. */
    public TableColumn() {
        // No name and Types.OTHER until the column is described.
        this(null, Types.OTHER);
    }

    public TableColumn(String name, int dataType, int size) {
        this(name, dataType);
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
