package NordeLio;

/**
 * Reads a worksheet one page at a time, carrying the start row of the next page in a continuation
 * link.
 */
public class PagedSheetReader extends SchemaBuilderBase
  implements RowConsumer, RequestSource
{
  private ValueMarker pageProvider;
  private String nextLink;
  private int pageStartRow = 0;

  private int idValue;
  private int rowCount = 0;

  @Override
  public void process(RequestContext context)
    throws ContextException
  {
    initialize(context);

    TableColumn primaryId = columns.get(0);

    this.pageProvider = (ValueMarker)this.connectionContext.getAttribute("PageProvider");

    this.nextLink = this.requestParams.get("rows@next");

    // A page is at most 20000 rows, and -1 also means 20000; a positive max-rows limit on the
    // query lowers it further.
    this.pageSize = this.connection.getInt("PageSize", 20000);
    if ((this.pageSize == -1) || (this.pageSize > 20000))
    {
      this.pageSize = 20000;
    }
    if (this.query.getSelect().getLimit() > 0)
    {
      this.pageSize = Math.min(this.pageSize, this.query.getSelect().getLimit());
    }

    // first page: no continuation link yet
    if (Strings.isEmpty(this.nextLink))
    {
      this.pageStartRow = this.headerIndex;

      ((PageCursor)this.pageProvider).setPageSize(this.pageSize);
      ((PageCursor)this.pageProvider).setStartRow(this.pageStartRow);
      setExternalToken(this.requestParams, this.tableInfo);

      // The first call only sets up the cursor and a marker, and reads no rows; rows are fetched
      // on the calls that carry a link.
      this.pageProvider.mark("foo");
      return;
    }
    int[] row = new int[1];
    this.pageStartRow = PageCursor.parse(this.nextLink, row);

    // The range begins at the link row, where the row ids count from (the engine applies OFFSET).
    int st = this.pageStartRow;

    int end = this.pageStartRow + this.pageSize - 1;

    configureRequest();

    String worksheetsUrl = driveUrl(null);
    worksheetsUrl = worksheetsUrl + "/items/" + this.workbookId + "/workbook/worksheets/";

    int totallength = fetchRowCount(this.connectionContext, this.requestParams, worksheetsUrl, this.sheetId);

    String lastColumnName = primaryId.getAttribute("other:lastColumn");

    // The page end is clipped to the sheet's row count, and an empty page (start past end) returns
    // without a request.
    if (end > totallength)
    {
      end = totallength;
    }
    if (st > end)
    {
      return;
    }
    // The header row defaults to 1 when the column gives no header index.
    this.headerIndex = Strings.toInt(primaryId.getAttribute("other:headerindex"), 1);
    this.idValue = findIdValue();

    StringBuilder builder = new StringBuilder();
    builder.append(worksheetsUrl).append(this.sheetId);

    String rangeAddress = rangeAddress(lastColumnName, end, st);

    String totalCount = totallength + "";
    appendRangeAddress(builder, rangeAddress, this.idValue, lastColumnName, totalCount, primaryId);

    this.requestParams.set("url", builder.toString());

    this.requestParams.set("elementpath#", "json/rowIndex");
    this.requestParams.set("elementname#", "__startrow");

    setExternalToken(this.requestParams, this.tableInfo);

    this.connectionContext.execute(new ExcelTableQuery(), this.requestParams, this);
  }

  @Override
  public void processRow(ExcelRowData rowData)
    throws ContextException
  {
    // With a header the row number is counted from the header index, so with the page start at 21
    // and header 1 the first row read is 20; without one it is the sheet row, as fillRowValues
    // takes it.
    if (fillRowValues(rowData, this.rowCount + this.pageStartRow - (this.hasHeader ? this.headerIndex : 0), this.idValue, this.headerIndex))
    {
      this.connectionContext.emit(rowData);
    }
    this.rowCount += 1;
    // a full page was read: publish the start row of the next page
    if (this.rowCount == this.pageSize)
    {
      this.pageProvider.mark(this.pageStartRow + this.pageSize + "");
    }
  }

  protected String rangeAddress(String lastColumnName, int newEnd, int st)
    throws ContextException
  {
    // With no last column known the range runs to column Z, for example "A21:Z40".
    return "A" + st + ":" + Strings.ifEmpty(lastColumnName, "Z") + newEnd;
  }

  @Override
  public String getDescription()
  {
    return null;
  }
}
