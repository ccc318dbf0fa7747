/*
 * Checks how sheets become tables. sys_tables, sys_tablecolumns and sys_indexes come from
 * ScriptEngine.selectTable with no query, and data rows come from the GET method of the
 * SYS_DATA.RSD script, which receives the parsed Query and a paging provider. Every connection
 * starts from the shared GraphStub token and appends properties such as Header, PageSize,
 * DefineTables or TypeDetectionScheme, so each case shows how one setting changes names, types or
 * ids. The rows checked are those the script returns before the engine applies WHERE or LIMIT
 * itself. cellFormats and the last test call DataTypeMapper and SchemaBuilderBase directly.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The sheet tables against the stand-in service: sys_tables, sys_tablecolumns and sys_indexes
 * through their scripts, and the rows SYS_DATA's GET gives for a SELECT (before the engine filters
 * them), with the connection settings that shape them.
 */
class SheetTablesTest {
    /**
     * Ends with ';' so a property string can be appended directly; an empty string leaves just the
     * token.
     */
    private static final String TOKEN = "OAuthAccessToken=" + ProviderViewsTest.STUB.token() + ";";
    /**
     * Ids are sheet row numbers. The header is row 1, so the fourteen data rows of Sales_Orders
     * are rows 2 through 15.
     */
    private static final List<String> ORDER_IDS = Arrays.asList("2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15");

    private static ExcelConnection conn(String props) throws Exception {
        return ConnectionFactory.getInstance().createConnection("", TOKEN + props);
    }

    private static List<ExcelRowData> rows(String props, String sql, PagingProvider pager) throws Exception {
        Query query = Query.parse(sql);
        ExcelRowData in = new ExcelRowData();
        // The script takes the sheet table from the Table input, filled from the parsed FROM.
        in.set("Table", query.getTable().getName());
        return ScriptEngine.select(conn(props), "SYS_DATA.RSD", "GET", in, query, pager);
    }

    private static List<String> rows(String props, String sql, String column) throws Exception {
        // The string-column form always pages with a fresh default PagingProvider.
        return rows(props, sql, new PagingProvider()).stream().map(r -> r.get(column)).collect(Collectors.toList());
    }

    /** One column of a system table's result, for the TableName input (or none). */
    private static List<Object> sys(String props, String table, String tableName, String column) throws Exception {
        ExcelRowData in = new ExcelRowData();
        if (tableName != null) {
            in.set("TableName", tableName);
        }
        ResultData r = ScriptEngine.selectTable(conn(props), table, in, null);
        // Looks the column up by name so tests do not depend on column order; the +1 below turns
        // the 0-based list index into the 1-based getObject index.
        int index = Arrays.stream(r.getColumns()).map(TableColumn::getName).collect(Collectors.toList()).indexOf(column);
        List<Object> values = new ArrayList<>();
        while (r.next()) {
            values.add(r.getObject(index + 1));
        }
        return values;
    }

    @Test
    void tablesAreTheSheetsOfTheWorkbooks() throws Exception {
        // Each table name joins the workbook's base name and the sheet name with an underscore,
        // e.g. Sales.xlsx with sheet Orders gives Sales_Orders.
        assertEquals(List.of("Sales_Orders", "Sales_Summary", "Sales_Empty", "Inventory_Stock"), sys("", "sys_tables", null, "TableName"));
    }

    @Test
    void columnsAreTheHeaderWithInferredTypesAndTheIdKey() throws Exception {
        assertEquals(List.of("Id", "Name", "Qty", "Price", "Date"), sys("", "sys_tablecolumns", "Sales_Orders", "ColumnName"));
        // Types are inferred from the data cells below the header.
        assertEquals(List.of("int", "string", "decimal", "decimal", "date"), sys("", "sys_tablecolumns", "Sales_Orders", "SystemDataType"));
        // Only the Id column is a key. It is added by the provider in front of the header's
        // columns, as the Header=false case shows, with Id in front of the letters.
        assertEquals(List.of(true, false, false, false, false), sys("", "sys_tablecolumns", "Sales_Orders", "IsKey"));
    }

    @Test
    void indexesAreTheIdKeys() throws Exception {
        assertEquals(List.of("Id"), sys("", "sys_indexes", "Sales_Orders", "ColumnName"));
        assertEquals(List.of(true), sys("", "sys_indexes", "Sales_Orders", "IsPrimary"));
        // Without a TableName input, the index of every table is listed; including shared
        // documents yields six rows.
        assertEquals(6, sys("ShowSharedDocuments=true", "sys_indexes", null, "TableName").size());
    }

    @Test
    void selectGivesEveryRowWithItsSheetRowAsId() throws Exception {
        List<ExcelRowData> rows = rows("", "SELECT * FROM Sales_Orders", new PagingProvider());
        assertEquals(ORDER_IDS, rows.stream().map(r -> r.get("Id")).collect(Collectors.toList()));
        // Cell values come back as text, numbers and dates included.
        assertEquals(List.of("Anchor bolt", "1", "0.35", "2024-01-03"),
            Arrays.asList(rows.get(0).get("Name"), rows.get(0).get("Qty"), rows.get(0).get("Price"), rows.get(0).get("Date")));
    }

    @Test
    void idFilterIsPushedDown() throws Exception {
        // The Query carries WHERE Id = 3 to the script, which returns only sheet row 3, the second
        // data row.
        assertEquals(List.of("Bracket"), rows("", "SELECT * FROM Sales_Orders WHERE Id = 3", "Name"));
    }

    @Test
    void offsetKeepsTheSheetRowIds() throws Exception {
        // The script does not apply OFFSET. The first id is still 2 and ids keep their sheet rows,
        // so rows 7 and 8 are among those returned for the engine to cut later.
        List<String> ids = rows("", "SELECT * FROM Sales_Orders LIMIT 2 OFFSET 5", "Id");
        assertEquals("2", ids.get(0));
        assertTrue(ids.containsAll(List.of("7", "8")), ids.toString());
    }

    @Test
    void withoutHeaderColumnsAreLettersAndEveryRowIsData() throws Exception {
        // With Header=false, columns after Id are named by letter, and the header text Region
        // becomes a data row with Id 1.
        assertEquals(List.of("Id", "A", "B", "C"), sys("Header=false", "sys_tablecolumns", "Sales_Summary", "ColumnName"));
        assertEquals(List.of("Region", "North", "South", "West"), rows("Header=false", "SELECT * FROM Sales_Summary", "A"));
        assertEquals(List.of("1", "2", "3", "4"), rows("Header=false", "SELECT * FROM Sales_Summary", "Id"));
    }

    @Test
    void withoutHeaderFormatsComeFromTheNumberFormats() throws Exception {
        ExcelRowData in = new ExcelRowData();
        in.set("TableName", "Sales_Summary");
        List<ExcelRowData> columns = ScriptEngine.select(conn("Header=false"), "SYS_TABLECOLUMNS.RSD", "GET", in, null);
        // Without a header row, the column format reported is the sheet's number format, here
        // General.
        assertEquals("General", columns.get(1).get("other:columnformat"));
    }

    @Test
    void definedTableReadsItsRangeOnly() throws Exception {
        // T1 covers A1:C4 of Sales_Orders. Columns A to C give Name, Qty and Price after Id, and
        // rows 2 to 4 give three data rows.
        String props = "DefineTables=T1=Sales_Orders!A1:C4";
        assertEquals(List.of("Id", "Name", "Qty", "Price"), sys(props, "sys_tablecolumns", "T1", "ColumnName"));
        assertEquals(List.of("Anchor bolt", "Bracket", "Cable tie"), rows(props, "SELECT * FROM T1", "Name"));
    }

    @Test
    void definedTablesOfOtherSchemasAreLeftOut() throws Exception {
        // With Schema=Documents, T2, whose qualified name carries Documents as its schema, is
        // kept, and T1, qualified by Other, is dropped.
        List<Object> tables = sys("Schema=Documents;DefineTables=T1=Other.Sales_Orders,T2=ExcelOnline.Documents.Sales_Summary", "sys_tables", null, "TableName");
        assertTrue(tables.contains("T2") && !tables.contains("T1"), tables.toString());
    }

    @Test
    void simpleNamesAreIdentifiers() throws Exception {
        // By default the space in the workbook name stays. UseSimpleNames=true turns it into an
        // underscore, and the simple name is then accepted in FROM.
        assertTrue(sys("ShowSharedDocuments=true", "sys_tables", null, "TableName").contains("Budget 2024_Q1"));
        String props = "ShowSharedDocuments=true;UseSimpleNames=true";
        assertTrue(sys(props, "sys_tables", null, "TableName").contains("Budget_2024_Q1"));
        assertEquals(List.of("Laptops", "Desks", "Chairs"), rows(props, "SELECT * FROM Budget_2024_Q1", "Name"));
    }

    @Test
    void sheetLongerThanPageSizeComesBackWhole() throws Exception {
        // PageSize=5 makes the fourteen rows span more than one page, yet both the default
        // provider and PageCursor collect all of them in sheet order.
        assertEquals(ORDER_IDS, rows("PageSize=5", "SELECT * FROM Sales_Orders", "Id"));
        List<ExcelRowData> paged = rows("PageSize=5", "SELECT * FROM Sales_Orders", new PageCursor());
        assertEquals(ORDER_IDS, paged.stream().map(r -> r.get("Id")).collect(Collectors.toList()));
    }

    @Test
    void renderOptionChangesWhatCellsShow() throws Exception {
        assertEquals(List.of("true", "false", "true"), rows("", "SELECT * FROM Sales_Summary", "Active"));
        // The default rendering gives booleans as lower-case text, while FormattedValue gives the
        // upper-case text the sheet displays.
        assertEquals(List.of("TRUE", "FALSE", "TRUE"), rows("ValueRenderOption=FormattedValue", "SELECT * FROM Sales_Summary", "Active"));
    }

    @Test
    void unknownTableIsAnError() {
        ContextException e = assertThrows(ContextException.class, () -> rows("", "SELECT * FROM Sales_Nope", "Id"));
        // An unknown table name fails with the name quoted in the message.
        assertEquals("Invalid table name 'Sales_Nope'", e.getMessage());
    }

    @Test
    void cellFormats() {
        // 0.5 is half a day, so h:mm AM/PM renders noon.
        assertEquals("12:00 PM", DataTypeMapper.format("Date&Time", "h:mm AM/PM", "0.5", false));
        assertEquals("Wednesday, January 03, 2024", DataTypeMapper.format("Date&Time", "[$-F800]dddd\\,\\ mmmm\\ dd\\,\\ yyyy", "45294", false));
        assertEquals("January 3, 2024", DataTypeMapper.format("Date&Time", "[$-409]mmmm\\ d\\,\\ yyyy;@", "45294", false));
        assertEquals("--123", DataTypeMapper.format("Special", "[&lt;=9999999]###\\-####;\\(###\\)\\ ###\\-####", "-123", false));
        // A format that starts with * is classified as string.
        assertEquals("string", DataTypeMapper.getFormatType("*x"));
        assertEquals("(123) 456-7890", DataTypeMapper.format("Special", "[&lt;=9999999]###\\-####;\\(###\\)\\ ###\\-####", "1234567890", false));
        assertEquals("-1.23E04", DataTypeMapper.format("Number", "0.00E+00", "-12345", false));
        assertEquals("-1.5E3", DataTypeMapper.format("Number", "##0.0E+0", "-1500", false));
        assertEquals("1 1/2", DataTypeMapper.format("Fraction", "# ?/?", "1.5", false));
        assertEquals("-2 1/4", DataTypeMapper.format("Fraction", "#\\ ?/4", "-2.25", false));
        assertEquals("0.1", DataTypeMapper.format("Number", "0", "0.1", false));
        // 2.675 rounds half away from zero for both signs, giving 2.68 and -2.68 rather than the
        // binary-nearest 2.67.
        assertEquals("2.68", DataTypeMapper.format("Number", "0.00", "2.675", false));
        assertEquals("-2.68", DataTypeMapper.format("Number", "0.00", "-2.675", false));
        assertEquals("1,234 \u00A5", DataTypeMapper.format("Currency", "#,##0_-\\ &quot;\\&quot;;[Red]#,##0\\-\\ &quot;\\&quot;", "1234", false));
        assertEquals("1,234.00- \u00A5", DataTypeMapper.format("Currency", "#,##0.00_-\\ &quot;\\&quot;;[Red]#,##0.00\\-\\ &quot;\\&quot;", "-1234", false));
    }

    @Test
    void rowScanWithoutDepthReadsTheFirstRow() throws Exception {
        // RowScan with no RowScanDepth still names the columns from the first row.
        assertEquals(List.of("Id", "Name", "Qty", "Price", "Date"), sys("TypeDetectionScheme=RowScan", "sys_tablecolumns", "Sales_Orders", "ColumnName"));
        assertEquals(List.of("Id", "A", "B", "C"), sys("TypeDetectionScheme=RowScan;Header=false", "sys_tablecolumns", "Sales_Summary", "ColumnName"));
    }

    @Test
    void rowScanWithoutHeaderCountsRowsFromTheFirst() throws Exception {
        ExcelRowData in = new ExcelRowData();
        in.set("TableName", "Sales_Summary");
        // With Header=false and RowScanDepth=3, the scan counts from the first sheet row, so it
        // reports three rows.
        List<ExcelRowData> columns = ScriptEngine.select(conn("TypeDetectionScheme=RowScan;Header=false;RowScanDepth=3"), "SYS_TABLECOLUMNS.RSD", "GET", in, null);
        assertEquals("3", columns.get(0).get("other:rowcount"));
    }

    @Test
    void withoutHeaderTextCellsMakeStringColumns() throws Exception {
        // With no header, the text row Region is data, which makes every letter column a string.
        assertEquals(List.of("int", "string", "string", "string"), sys("Header=false", "sys_tablecolumns", "Sales_Summary", "SystemDataType"));
    }

    @Test
    void definedTableOnASharedWorkbookReadsItsDrive() throws Exception {
        // A defined table naming a sheet of a shared workbook is read from that workbook's own
        // drive.
        assertEquals(List.of("Laptops", "Desks", "Chairs"), rows("ShowSharedDocuments=true;DefineTables=T1=Budget 2024_Q1", "SELECT * FROM T1", "Name"));
    }

    @Test
    void withoutHeaderPagesKeepTheFirstRowAndTheSheetRows() throws Exception {
        // With PageSize=2 and no header, the first page still starts at sheet row 1, so ids run 1
        // to 4 and row 1 holds Region.
        List<ExcelRowData> paged = rows("PageSize=2;Header=false", "SELECT * FROM Sales_Summary", new PageCursor());
        assertEquals(List.of("1", "2", "3", "4"), paged.stream().map(r -> r.get("Id")).collect(Collectors.toList()));
        assertEquals("Region", paged.get(0).get("A"));
    }

    @Test
    void timeCellsKeepTheirTextAndCarryRoundedSeconds() throws Exception {
        SchemaBuilderBase table = new SchemaBuilderBase();
        TableColumn start = new TableColumn("Start", Types.TIME);
        // fillRowValues reads the raw cell from position 0 of excel:_, which is the index that
        // ColumnIndex names.
        start.setAttribute("other:ColumnIndex", "0");
        start.setAttribute("other:columnformat", "[$-x-systime]h:mm:ss AM/PM");
        table.columns = new ColumnList(start);
        table.hasHeader = true;
        List<String> read = new ArrayList<>();
        // Text times keep their text. The serial 0.541666662 is just under thirteen hours of a
        // day, and rounding its seconds yields 13:00:00.
        for (String cell : new String[] {"13:45", "13:45:30", "0.541666662"}) {
            ExcelRowData row = new ExcelRowData();
            row.setAt("excel:_", cell, 0);
            table.fillRowValues(row, 2, 0, 0);
            read.add(row.get("Start"));
        }
        assertEquals(List.of("13:45", "13:45:30", "13:00:00."), read);
    }
}
