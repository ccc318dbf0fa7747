package NordeLio;

/**
 * A table of the table list: catalog, schema, name and its attributes (other:sheetid,
 * other:workbookid, other:driveid, other:range, other:isuserdefine, other:tenantid, ...).
 */
public class ExcelTableInfo {
    private final String catalog;
    private final String schema;
    private final String tableName;
    private final ExcelRowData attributes;

    public ExcelTableInfo(String catalog, String schema, String tableName, ExcelRowData attributes) {
        this.catalog = catalog;
        this.schema = schema;
        this.tableName = tableName;
        this.attributes = attributes;
    }

    public String get(String name) {
        // Looked up without case; only the first value is returned.
        return attributes.get(name);
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTableName() {
        return tableName;
    }

    /** The TableType attribute (TABLE for sheet tables). */
    public String getTableType() {
        // Null when the attributes carry no TableType.
        return attributes.get("TableType");
    }

    /** A system table, left out of the lists of user tables. */
    public boolean isFlagged() {
        // Compared ignoring case; a null TableType is not a system table.
        return "SYSTEM TABLE".equalsIgnoreCase(getTableType());
    }
}
