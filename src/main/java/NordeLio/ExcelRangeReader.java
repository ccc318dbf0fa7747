/*
 * Reads worksheet rows from a workbook range URL and emits them one page at a time. When the
 * connection's page provider is a PageCursor, the request goes to a PagedSheetReader instead.
 * Otherwise process runs once per page. The first call builds the range URL, runs the query and
 * stores the row iterator in the request's state store; later calls find it there and resume from
 * the rows@next start row. fetchRows consumes up to pageSize rows and marks the next start row
 * when a page fills.
 */
package NordeLio;

public class ExcelRangeReader
  extends SchemaBuilderBase
  implements RequestSource
{
  /**
   * rowStart is the first row of the current page; rowOffset is the row number passed to
   * fillRowValues for the next row.
   */
  private int rowOffset = 0;
  private int rowStart = 0;
  
  private RowIterator iterator;
  
  private int idValue;
  
  private ValueMarker pageProvider;
  
  private StateStore stateStore;
  
  @Override
  public void process(RequestContext request)
    throws ContextException
  {
    initialize(request);
    TableColumn idColumn = this.columns.get(0);
    this.pageProvider = ((ValueMarker)this.connectionContext.getAttribute("PageProvider"));
    if (this.pageProvider instanceof PageCursor)
    {
      this.connectionContext.addRequest(new PagedSheetReader(), this.requestParams);
    }
    else
    {
      // the client-side pages: the engine asks again while a page ends with a next start row
      ((PagingProvider)this.pageProvider).setEnabled(true);
      this.stateStore = TableLoader.getStateStore(request);
      IteratorState helper = (IteratorState)this.stateStore.get("iterator");
      if (helper != null) {
        this.iterator = helper.iterator;
      }
      // A stored iterator with no rows@next means no next page was asked for, so this call emits
      // nothing.
      if ((this.iterator != null) && (Strings.isEmpty(this.requestParams.get("rows@next")))) {
        return;
      }
      if (this.iterator != null)
      {
        if (!this.iterator.hasNext()) {
          return;
        }
        // Numbering resumes at the start row that the previous page's mark sent back.
        this.rowStart = Strings.parseInt(this.requestParams.get("rows@next"));
        this.rowOffset = this.rowStart;
        fetchRows();
        return;
      }
      String url = driveUrl(null) + "/items/" + this.workbookId + "/workbook/worksheets/";
      
      int count = fetchRowCount(this.connectionContext, this.requestParams, url, this.sheetId);
      
      String lc = idColumn.getAttribute("other:lastColumn");
      
      this.values = this.whereParser.buildFilter();
      
      configureRequest();
      
      this.headerIndex = Strings.toInt(idColumn.getAttribute("other:headerindex"), 1);
      
      this.idValue = findIdValue();
      
      StringBuilder rangeUrl = new StringBuilder();
      
      rangeUrl.append(url).append(this.sheetId);
      
      String range = buildRangeAddress(lc, idColumn);
      // count is the row count fetched above, passed as text.
      appendRangeAddress(rangeUrl, range, this.idValue, lc, count + "", idColumn);
      
      this.requestParams.set("url", rangeUrl.toString());
      this.requestParams.set("elementpath#", "json/rowIndex");
      this.requestParams.set("elementname#", "__startrow");
      
      ExcelTableQuery tableQuery = new ExcelTableQuery();
      
      setExternalToken(this.requestParams, this.tableInfo);
      // The iterator is saved in the state store so that later page requests reuse it instead of
      // querying again.
      this.iterator = new RowIterator(this.connectionContext.execute(tableQuery, this.requestParams));
      
      IteratorState state = new IteratorState();
      state.iterator = this.iterator;
      this.stateStore.put("iterator", state);
      
      fetchRows();
    }
  }

  protected String buildRangeAddress(String lc, TableColumn idColumn) throws ContextException {
    String range = "";
    if (this.hasHeader)
    {
      if (this.definedRange != null)
      {
        // With a header, the start row of the defined range moves down one to skip the header row;
        // this changes definedRange itself, so each call moves it again.
        this.definedRange.setStartRow(this.definedRange.getStartRow() + 1);
        range = this.definedRange.getAddress();
      }
      if ((this.definedRange == null) && (this.query.getSelect().getWhere() == null))
      {
        int limit = this.query.getSelect().getLimit();
        
        int offset = this.query.getSelect().getOffset();
        if ((offset > 0) && (limit > 0)) {
          // Example: headerIndex 1, offset 5 and limit 10 give rows A1 through lc row 16, capped
          // at 400000.
          range = "A" + this.headerIndex + ":" + lc + clampRowCount(this.headerIndex + limit + offset);
        } else if (limit > 0) {
          range = "A" + this.headerIndex + ":" + idColumn.getAttribute("other:lastcolumn") + clampRowCount(this.headerIndex + limit);
        }
      }
    }
    else if (this.definedRange != null)
    {
      range = this.definedRange.getAddress();
    }
    else if (this.query.getSelect().getWhere() == null)
    {
      int limit = this.query.getSelect().getLimit();
      int offset = this.query.getSelect().getOffset();
      // Without a header, offset 5 with limit 10 gives A1 to lc row 15, and limit 10 alone gives
      // rows 1 to 10; with neither, or with a WHERE clause, the range stays empty.
      if ((offset > 0) || (limit > 0)) {
        if ((offset > 0) && (limit > 0)) {
          limit += offset;
        } else if (offset > 0) {
          // When only an offset is given, the range runs to the last used row, with 400000 as the default.
          limit = Strings.toInt(idColumn.getAttribute("other:maxrow"), 400000);
        }
        limit = clampRowCount(limit);
        range = "A1:" + lc + limit + "";
      }
    }
    return range;
  }
  
  /**
   * The service caps ranges at 400000 rows.
   */
  private int clampRowCount(int rows)
  {
    if (rows > 400000)
    {
      return 400000;
    }
    return rows;
  }
  
  private void fetchRows()
    throws ContextException
  {
    // rowCount counts the rows read in this call, whether emitted or skipped, and stops the loop
    // at pageSize.
    int rowCount = 0;
    try
    {
      while ((this.iterator.hasNext()) && (rowCount < this.pageSize))
      {
        ExcelRowData row = this.iterator.next();
        rowCount++;
        if (this.hasHeader) {
          // With a header, blank rows are skipped only when idValue is negative, and rowOffset
          // advances after the row is filled.
          if ((isRowEmpty(row)) && (this.idValue < 0)) {
            this.iterator.skip();
          } else if (fillRowValues(row, this.rowOffset, this.idValue, this.headerIndex)) {
            this.iterator.emit(this.connectionContext);
          } else {
            this.iterator.skip();
          }
          this.rowOffset += 1;
        } else {
          // Without a header, rowOffset advances before filling, so the first row read is numbered
          // rowOffset plus one.
          this.rowOffset += 1;
          if (fillRowValues(row, this.rowOffset, this.idValue, this.headerIndex)) {
            this.iterator.emit(this.connectionContext);
          } else {
            this.iterator.skip();
          }
        }
        if (rowCount == this.pageSize) {
          // Example: rowStart 0 and pageSize 100 mark 100 as the next start; a page that ends
          // short leaves no mark.
          this.pageProvider.mark(Strings.valueOf(this.rowStart + this.pageSize));
        }
      }
    }
    catch (ContextException e)
    {
      // Dropping the stored iterator makes the next call start over with a new query.
      this.stateStore.remove("iterator");
      throw e;
    }
  }
  
  @Override
  public String getDescription()
  {
    return null;
  }
}
