package NordeLio;

/**
 * Starts an Excel range query from the request settings and turns each raw row into lettered
 * "excel:" columns.
 */
public class SheetRequest implements ContextHandler, RowHandler {

  private int maxColumn = -1;
  private int maxRow = -1;
  private int startColumn = 1;
  private int startRow = 1;
  private int rowIndex = 0;

  private int columnCount = 0;
  private int rowCount = 0;

  private RequestContext context;

  private boolean rangeMode = false;

  @Override
  public void start(RequestContext context)
      throws ContextException {
    this.context = context;
    ExcelRowData input = context.getInput();

    // Request attributes are copied onto the input before the query settings are read.
    Strings.copyAttributes(context.getAttributes(), input, false);
    String range = context.getSetting("range");
    String sheet = context.getSetting("sheetname");
    String url = context.getSetting("url");
    String rowcount = context.getSetting("maxrow");
    String lastcolumn = context.getSetting("lastColumn");
    // A missing or unparsable start row gives 0, which picks the whole-sheet address from A1.
    startRow = Strings.toInt(context.getSetting("other:startrownumber"), 0);

    String address = "";
    // An explicit range fixes the bounds; otherwise the bounds grow from the rows seen in
    // rangeMode.
    if (!Strings.isEmpty(range)) {
      CellAddress cell = new CellAddress(range);
      startRow = cell.getStartRow();
      maxRow = cell.getEndRow();
      // The end row is never below 3, so a range ending at row 1 or 2 still reports a maxRow of 3.
      if (maxRow < 3) {
        maxRow = 3;
      }
      startColumn = cell.getStartColumn();
      maxColumn = cell.getEndColumn();
      address = sheet + "/" + cell.toRangePath();
      address = url + address;
    } else {
      rangeMode = true;
      if (startRow > 0) {

        // With a start row of 5 and lastColumn "F", the address ends in "/Range(address='A5:F5')".
        address =
          url + sheet + "/Range(address='A" + startRow + ":" + lastcolumn +
          startRow + "')";
      } else {
        address =
          url + sheet + "/Range(address='A1:" + lastcolumn + rowcount + "')";
      }
    }

    String pathRowIndex = "json/rowIndex";
    String nameStartRow = "range:__startrow";

    // Each path/name pair maps a JSON field of the reply onto a "range:" input name that
    // processRow reads back.
    input.put("elementmap:path#", pathRowIndex);
    input.put("elementmap:name#", nameStartRow);
    String pathcolumnCount = "json/columnCount";
    String namecolumnCount = "range:__colcount";

    input.put("elementmap:path#", pathcolumnCount);
    input.put("elementmap:name#", namecolumnCount);

    String pathrowCount = "json/rowCount";
    String namerowCount = "range:__rowcount";
    input.put("elementmap:path#", pathrowCount);
    input.put("elementmap:name#", namerowCount);

    input.put("url", address);

    ((QueryContext) context).runQuery(new ExcelTableQuery(), input, this);

  }

  /**
   * Rows with no "excel:_" values only advance rowIndex, so later rows keep their sheet position.
   */
  @Override
  public void processRow(ExcelRowData input)
      throws ContextException {

    String tag = "excel:_";
    int coltag = input.count(tag);

    if (coltag == 0) {
      this.rowIndex++;
      return;
    }

    int i = 0;

    int id =
      Strings.toInt(input.get(
        "range:__startrow"), 0);

    // A reported start row of 4 makes the data start at row 5, one below it.
    if (id > 0) {
      this.startRow = id + 1;
    }

    int cc = Strings.toInt(input.get("range:__colcount"), 0);

    // Counts of 0 or less are ignored, so the last positive counts carry over to later rows.
    if (cc > 0) {
      this.columnCount = cc;
    }
    int rc = Strings.toInt(input.get("range:__rowcount"), 0);

    if (rc > 0) {
      this.rowCount = rc;

    }

    String rownumber;
    String colnumber;

    int sourcecolumnCount = coltag;
    for (i = 0; i < sourcecolumnCount; i++) {
      // The row number is the data start row plus the rows seen so far, including skipped ones.
      rownumber = Strings.valueOf((startRow + rowIndex));
      // The first value goes to startColumn - 1, so with startColumn 1 it lands in column index 0.
      colnumber = Strings.valueOf((startColumn - 1 + i));

      if (rangeMode) {

        int irow = Strings.parseInt(rownumber);
        int icol = Strings.parseInt(colnumber);

        maxRow = Math.max(irow, maxRow);
        maxColumn = Math.max(icol, maxColumn);
      }

      // If the column text does not parse, the loop index is used as the column number.
      String astCol = CellAddress.columnName(Strings.toInt(colnumber, i));
      String outputColumn = "excel:" + astCol.toLowerCase();
      String colValue = input.getAt(tag, i);
      input.put(outputColumn, colValue);

    }

    input.put("rss:rownumber", rowIndex + "");
    input.put("rss:colcount", columnCount + "");
    input.put("rss:rowcount", rowCount + "");
    // This reports one less than the data start row, which is the row the service gave.
    input.put("rss:rowindex", (startRow - 1) + "");

    // rowIndex is advanced before the row is emitted, so "rss:rownumber" keeps the value from
    // before the increment.
    this.rowIndex++;

    context.emitRow();
  }
  @Override
  public String getOutput(){
      return null;
      }

}
