package NordeLio;

/**
 * One sheet table found while listing tables: its name, the workbook and worksheet it reads, the
 * range of a table from DefineTables, and the drive and tenant of a shared workbook.
 */
public class TableInfo {
    public String tableName;
    public String workbookId;
    /** The workbook's name without its extension: the first part of the table name. */
    public String fileName;
    public String sheetName;
    public String sheetId;
    public String range;
    public boolean userDefined;
    /**
     * Neither constructor sets driveId or tenantId; callers assign them.
     */
    public String driveId;
    public String tenantId;

    /** A table from DefineTables whose sheet was not found. */
    public TableInfo(String tableName) {
        // Only the name is set; the other fields stay null, and userDefined stays false.
        this.tableName = tableName;
    }

    public TableInfo(String tableName, String workbookId, String fileName, String sheetName, String sheetId, String range,
            boolean userDefined) {
        this(tableName);
        this.workbookId = workbookId;
        this.fileName = fileName;
        this.sheetName = sheetName;
        this.sheetId = sheetId;
        this.range = range;
        this.userDefined = userDefined;
    }
}
