/*
 * Holds where a table lives in a workbook, given by drive id, item id, sheet name and range
 * address and fixed at construction. It also holds column specs, column formats and header text,
 * which callers set afterwards. getName and toString both report the sheet name.
 */
package NordeLio;

import java.util.List;

class TableDefinition extends ResultBase
{
	private String driveId;
	private String itemId;
	private String sheetName;
	private String rangeAddress;
	/**
	 * The constructor leaves columns, column formats and header text null until their setters are
	 * called.
	 */
	private List<ColumnSpec> columns;
	private List<ColumnFormatSpec> columnFormats;
	private String headerText;

	/**
	 * Create a new table definition.
	 */
	public TableDefinition(String driveId, String itemId, String sheetName, String rangeAddress)
	{
		this.driveId = driveId;
		this.itemId = itemId;
		this.sheetName = sheetName;
		this.rangeAddress = rangeAddress;
	}

	public String getDriveId()
	{
		return driveId;
	}

	public String getItemId()
	{
		return itemId;
	}

	public String getSheetName()
	{
		return sheetName;
	}

	public String getRangeAddress()
	{
		return rangeAddress;
	}

	public List<ColumnSpec> getColumns()
	{
		return columns;
	}

	public void setColumns(List<ColumnSpec> columns)
	{
		this.columns = columns;
	}

	public List<ColumnFormatSpec> getColumnFormats()
	{
		return columnFormats;
	}

	public void setColumnFormats(List<ColumnFormatSpec> columnFormats)
	{
		this.columnFormats = columnFormats;
	}

    /**
     * Get the canonical name for the schema.
     */
    @Override
    public String getName()
    {
        return sheetName;
    }

    /**
     * Get the canonical name for the schema.
     */
    @Override
    public String toString()
    {
        return sheetName;
    }
    
    public String getHeaderText()
    {
    	return headerText;
    }
    
    public void setHeaderText(String headerText)
    {
    	this.headerText = headerText;
    }
}
