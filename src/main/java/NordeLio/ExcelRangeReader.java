package NordeLio;

/**
 * Reads worksheet rows page by page, and keeps the row iterator in the state store between pages.
 */
public class ExcelRangeReader
  extends SchemaBuilderBase
  implements RequestSource
{
  private int rowOffset = 0;
  private int rowStart = 0;
  
  private RowIterator iterator;
  
  private int columnIndex;
  
  private PageProvider pageProvider;
  
  private StateStore stateStore;
  
  @Override
  public void open(RequestContext request)
    throws ContextException
  {
    initialize(request);
    TableSchema schema = this.tableSchemas.getSchema(0);
    this.pageProvider = ((PageProvider)this.connectionContext.getObject("PageProvider"));
    if (this.pageProvider instanceof ServerPageProvider)
    {
      this.connectionContext.submit(new PagedSheetReader(), this.requestProperties);
    }
    else
    {
      this.stateStore = ((StateStore)request.getObject("statestore"));
      IteratorState helper = (IteratorState)this.stateStore.get("iterator");
      if (helper != null) {
        this.iterator = helper.iterator;
      }
      // An iterator that is already stored, with no rows@next, means the pages have already been
      // served.
      if ((this.iterator != null) && (Strings.isEmpty(this.requestProperties.getProperty("rows@next")))) {
        return;
      }
      if (this.iterator != null)
      {
        if (!this.iterator.hasNext()) {
          return;
        }
        // rows@next gives the starting row number of the following page.
        this.rowStart = Strings.parseInt(this.requestProperties.getProperty("rows@next"));
        this.rowOffset = this.rowStart;
        fetchRows();
        return;
      }
      String url = driveUrl((String) null) + "/items/" + this.workbookId + "/workbook/worksheets/";
      
      int count = fetchRowCount(this.connectionContext, this.requestProperties, url, this.sheetId);
      
      String lc = schema.getProperty("other:lastColumn");
      
      this.values = this.rowBuffer.newRow();
      
      configureRequest();
      
      this.headerIndex = Strings.toInt(schema.getProperty("other:headerindex"), 1);
      
      this.columnIndex = findIdValue();
      
      StringBuilder url1 = new StringBuilder();
      
      url1.append(url).append(this.sheetId);
      
      String range = buildRangeAddress(lc, schema);
      appendRangeAddress(url1, range, this.columnIndex, lc, count + "", schema);
      
      this.requestProperties.setProperty("url", url1.toString());
      this.requestProperties.setProperty("elementmap:path#", "json/rowIndex");
      this.requestProperties.setProperty("elementmap:name#", "__startrow");
      
      ExcelTableQuery fproc = new ExcelTableQuery();
      
      setExternalToken(this.requestProperties, this.tableInfo);
      this.iterator = this.connectionContext.openRowIterator(fproc, this.requestProperties);
      this.iterator.setFetchMode(1);
      this.iterator.setTimeout(Strings.toInt(this.requestProperties.getProperty("Timeout"), 60));
      this.iterator.setBatchSize(this.pageSize * 5);
      
      IteratorState state = new IteratorState();
      state.iterator = this.iterator;
      this.stateStore.put("iterator", state);
      
      fetchRows();
    }
  }

  protected String buildRangeAddress(String lc, TableSchema schema) throws ContextException {
    String range = "";
    if (this.firstRowIsHeader)
    {
      if (this.definedRange != null)
      {
        // With a header row the defined range starts one row lower, so the header is skipped. This
        // changes definedRange itself.
        this.definedRange.setStartRow(this.definedRange.getStartRow() + 1);
        range = this.definedRange.toAddress();
      }
      // A WHERE clause makes the range cover everything, because the rows have to be filtered
      // after they are read.
      if ((this.definedRange == null) && (this.query.getSelect().getWhere() == null))
      {
        int limit = this.query.getSelect().getLimit();
        
        int offset = this.query.getSelect().getOffset();
        if ((offset > 0) && (limit > 0)) {
          range = offset + ":" + clampRowCount(limit + offset);
        } else if (offset > 0) {
          range = offset + ":" + this.tableInfo.getProperty("other:RowCount");
        } else if (limit > 0) {
          range = "A" + this.headerIndex + ":" + schema.getProperty("other:lastcolumn") + clampRowCount(this.headerIndex + limit);
        }
      }
    }
    else if (this.definedRange != null)
    {
      range = this.definedRange.toAddress();
    }
    else if (this.query.getSelect().getWhere() == null)
    {
      int limit = this.query.getSelect().getLimit();
      int offset = this.query.getSelect().getOffset();
      if ((offset > 0) || (limit > 0)) {
        if ((offset > 0) && (limit > 0)) {
          limit += offset;
        } else if (offset > 0) {
          // When only an offset is given, the range runs to RowCount, with 400000 as the default.
          limit = Strings.toInt(this.tableInfo.getProperty("other:RowCount"), 400000);
        }
        limit = clampRowCount(limit);
        range = "A1:" + lc + limit + "";
      }
    }
    return range;
  }
  
  /**
   * Excel Online ranges are capped at 400000 rows, and a warning is logged when a request asks for
   * more.
   */
  private int clampRowCount(int rows)
  {
    if (rows > 400000)
    {
      if ((this.connection != null) && (this.connection.getLogger() != null)) {
        this.connection.getLogger().log(2, LogSources.DEFAULT, "The LIMIT and OFFSET of " + rows + " exceeds the maximum Range supported by Excel Online. Setting Range to 400000 instead.");
      }
      return 400000;
    }
    return rows;
  }
  
  private void fetchRows()
    throws ContextException
  {
    int rowCount = 0;
    try
    {
      while ((this.iterator.hasNext()) && (rowCount < this.pageSize))
      {
        Row row = this.iterator.next();
        rowCount++;
        if (this.firstRowIsHeader) {
          // With a header row, the offset counts rows before they are filled; without one, it
          // counts after.
          if ((isRowEmpty(row)) && (this.columnIndex < 0)) {
            this.iterator.skip();
          } else if (fillRowValues(row, this.rowOffset, this.columnIndex, this.headerIndex)) {
            this.iterator.emit(this.connectionContext);
          } else {
            this.iterator.skip();
          }
          this.rowOffset += 1;
        } else {
          this.rowOffset += 1;
          if (fillRowValues(row, this.rowOffset, this.columnIndex, this.headerIndex)) {
            this.iterator.emit(this.connectionContext);
          } else {
            this.iterator.skip();
          }
        }
        // A full page stores the start of the next page; a short page sets no next page, so
        // reading stops there.
        if (rowCount == this.pageSize) {
          this.pageProvider.setNextPage(Strings.valueOf(this.rowStart + this.pageSize));
        }
      }
    }
    catch (ContextException e)
    {
      // After an error the stored iterator is dropped, so the next open starts over.
      this.stateStore.remove("iterator");
      throw e;
    }
  }
  
  @Override
  protected String buildJwtHeader()
  {
    return null;
  }
}
