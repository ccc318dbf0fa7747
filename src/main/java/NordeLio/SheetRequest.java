/*
 * Builds a worksheet range URL from context properties and runs an ExcelTableQuery with this
 * object as the row consumer. It then reshapes each returned row: the positional cells under
 * "excel:_" become lettered columns such as "excel:a", and row and size fields are added before
 * the row is emitted. process must run first because it stores the context that processRow emits
 * through. startRow, rowIndex and the counts persist across rows.
 */
package NordeLio;

public class SheetRequest implements RequestSource, RowConsumer {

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
  public void process(RequestContext context)
      throws ContextException {
    this.context = context;
    ExcelRowData input = context.getInput();

    String range = context.getProperty("range");
    String sheet = context.getProperty("sheetname");
    String url = context.getProperty("url");
    String rowcount = context.getProperty("maxrow");
    String lastcolumn = context.getProperty("lastColumn");
    // Defaults to 0 when the property is absent; a given range replaces it.
    startRow = Strings.toInt(context.getProperty("other:startrownumber"), 0);

    String address = "";
    if (!Strings.isEmpty(range)) {
      CellAddress cell = new CellAddress(range);
      startRow = cell.getStartRow();
      maxRow = cell.getEndRow();
      // An end row below 3 is raised to 3, so a range ending at row 2 gets maxRow 3.
      if (maxRow < 3) {
        maxRow = 3;
      }
      startColumn = cell.getStartColumn();
      maxColumn = cell.getEndColumn();
      address = sheet + "/" + cell.getRangeSegment();
      address = url + address;
    } else {
      // With no range, rangeMode lets processRow grow maxRow and maxColumn from the data. With
      // startRow 5 and lastColumn "F", the address asks for 'A5:F5', one row; with no start row it
      // asks for 'A1:' plus lastColumn and maxrow.
      rangeMode = true;
      if (startRow > 0) {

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

    // These three path and name pairs ask the query to return rowIndex, columnCount and rowCount
    // as range:__startrow, range:__colcount and range:__rowcount, which processRow reads.
    input.set("elementpath#", pathRowIndex);
    input.set("elementname#", nameStartRow);
    String pathcolumnCount = "json/columnCount";
    String namecolumnCount = "range:__colcount";

    input.set("elementpath#", pathcolumnCount);
    input.set("elementname#", namecolumnCount);

    String pathrowCount = "json/rowCount";
    String namerowCount = "range:__rowcount";
    input.set("elementpath#", pathrowCount);
    input.set("elementname#", namerowCount);

    input.set("url", address);

    context.execute(new ExcelTableQuery(), input, this);

  }

  @Override
  public void processRow(ExcelRowData input)
      throws ContextException {

    String tag = "excel:_";
    int cellCount = input.count(tag);

    // A row with no cells is not emitted but still advances rowIndex, so later rows keep their
    // positions.
    if (cellCount == 0) {
      this.rowIndex++;
      return;
    }

    int i = 0;

    int id =
      Strings.toInt(input.get(
        "range:__startrow"), -1);

    // The reported start row counts from 0: a reported 4 makes the data start at row 5.
    if (id >= 0) {
      this.startRow = id + 1;
    }

    // The counts are replaced only by positive values, so a row without them keeps the counts from
    // earlier rows.
    int cc = Strings.toInt(input.get("range:__colcount"), 0);

    if (cc > 0) {
      this.columnCount = cc;
    }
    int rc = Strings.toInt(input.get("range:__rowcount"), 0);

    if (rc > 0) {
      this.rowCount = rc;

    }

    String rownumber;
    String colnumber;

    int sourcecolumnCount = cellCount;
    for (i = 0; i < sourcecolumnCount; i++) {
      // Cell i sits at row startRow + rowIndex and column startColumn - 1 + i; with startColumn 3,
      // cell 0 gets column number 2 and is named from index 3.
      rownumber = Strings.valueOf((startRow + rowIndex));
      colnumber = Strings.valueOf((startColumn - 1 + i));

      if (rangeMode) {

        // The numbers are parsed back from their strings so the largest row and column seen can be
        // tracked in rangeMode.
        int irow = Strings.parseInt(rownumber);
        int icol = Strings.parseInt(colnumber);

        maxRow = Math.max(irow, maxRow);
        maxColumn = Math.max(icol, maxColumn);
      }

      // If colnumber fails to parse, the cell index i is used in its place.
      String columnLetter = CellAddress.columnName(Strings.toInt(colnumber, i) + 1);
      String outputColumn = "excel:" + columnLetter.toLowerCase();
      String colValue = input.getAt(tag, i);
      input.set(outputColumn, colValue);

    }

    // rownumber counts every row seen, skipped ones included, from 0; rowindex is startRow - 1.
    input.set("rss:rownumber", rowIndex + "");
    input.set("rss:colcount", columnCount + "");
    input.set("rss:rowcount", rowCount + "");
    input.set("rss:rowindex", (startRow - 1) + "");

    this.rowIndex++;

    context.emit(input);
  }
  @Override
  public String getDescription(){
      return null;
      }

}
