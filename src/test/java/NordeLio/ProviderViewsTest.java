/*
 * Checks the provider's view tables and the sys_schemas and sys_connect tables by running
 * ScriptEngine.selectTable over connections built from the GraphStub's token. The static
 * initializer sets the excelonline.endpoint system property to the stub's endpoint before any
 * connection is made, so every test reads the same fixture data. The select helper builds an input
 * row from name/value pairs and takes the table name from the SQL text. It parses the statement
 * only for tables whose names do not start with sys_. The other test classes reuse STUB, so the
 * whole suite talks to one server.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.GraphStub;

/**
 * The views, sys_schemas and Sys_Connect, each run through its script and ops against the
 * stand-in service (the statement comes from the SQL model; sys_* tables run without one).
 */
class ProviderViewsTest {
    /**
     * Shared with the other test classes, which read its token and endpoint through this field.
     */
    static final GraphStub STUB = GraphStub.start(0);
    /**
     * Workbook id of the fixture's Sales workbook; tests pass it both inside the WHERE text and as
     * the WorkbookId input.
     */
    static final String SALES = "01ANASALES000000000000000000000000";

    static {
        // A static block runs before the first test, so the property is set before any connection
        // is created.
        System.setProperty("excelonline.endpoint", STUB.endpoint());
    }

    /** Column values of every row: the result's column col (1-based). */
    private static List<Object> select(String sql, int col, String... inputs) throws Exception {
        ExcelRowData in = new ExcelRowData();
        // Inputs alternate name and value, so an odd-length array makes inputs[i + 1] throw
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < inputs.length; i += 2) {
            in.set(inputs[i], inputs[i + 1]);
        }
        // The match is case-insensitive and dot-all and keeps only the word after FROM: 'SELECT
        // Id, Name FROM Workbooks' gives 'Workbooks'. Text with no FROM does not match and comes
        // back unchanged.
        String table = sql.replaceAll("(?is).*\\bFROM\\s+(\\w+).*", "$1");
        ExcelConnection conn = ConnectionFactory.getInstance().createConnection("", "OAuthAccessToken=" + STUB.token());
        // sys_ tables get a null query, so only the view tables depend on the SQL parser.
        ResultData r = ScriptEngine.selectTable(conn, table, in, table.startsWith("sys_") ? null : Query.parse(sql));
        List<Object> values = new ArrayList<>();
        while (r.next()) {
            // col is 1-based, as in JDBC result sets.
            values.add(r.getObject(col));
        }
        return values;
    }

    @Test
    void drives() throws Exception {
        assertEquals(List.of("b!anaPersonal-Q9dW2kLm7Tz"), select("SELECT * FROM Drives", 1));
        assertEquals(List.of("Ana Lima"), select("SELECT * FROM Drives", 6));
    }

    @Test
    void workbooks() throws Exception {
        assertEquals(List.of("Sales.xlsx", "Inventory.xlsm"), select("SELECT Id, Name FROM Workbooks", 2));
    }

    @Test
    void worksheetsOfTheWhereWorkbook() throws Exception {
        String sql = "SELECT * FROM Worksheets WHERE WorkbookId = '" + SALES + "'";
        assertEquals(List.of("Orders", "Summary", "Empty"), select(sql, 3, "WorkbookId", SALES));
        assertEquals(List.of(SALES, SALES, SALES), select(sql, 2, "WorkbookId", SALES));
    }

    @Test
    void worksheetsNeedAWorkbook() {
        ContextException e = assertThrows(ContextException.class, () -> select("SELECT * FROM Worksheets", 1));
        assertEquals("[WorkbookId] column is required in the WHERE clause in order to perform this operation", e.getMessage());
    }

    @Test
    void unknownWorkbookIsAnInvalidId() {
        ContextException e = assertThrows(ContextException.class, () -> select("SELECT * FROM Worksheets WHERE WorkbookId = 'nope'", 1));
        assertEquals("Invalid Id or Not Found", e.getMessage());
    }

    @Test
    void throttledCallIsRetried() throws Exception {
        // Turns throttling on for this test only; the finally block turns it off so later tests
        // are not throttled.
        STUB.setThrottle(1, 1);
        try {
            String sql = "SELECT * FROM Worksheets WHERE WorkbookId = '" + SALES + "'";
            select(sql, 1);
            // All three worksheets of the Sales workbook must come back while throttling is on, so
            // a throttled call has to be retried rather than surfaced as an error.
            assertEquals(3, select(sql, 1).size());
        } finally {
            STUB.setThrottle(0, 0);
        }
    }

    @Test
    void sharedDocuments() throws Exception {
        assertEquals(List.of("Budget 2024.xlsx"), select("SELECT * FROM SharedDocuments", 4));
        assertEquals(List.of("Ben Ortiz"), select("SELECT * FROM SharedDocuments", 6));
    }

    @Test
    void sharePointSitesComeWholeAcrossPages() throws Exception {
        // The five site names only come back together if every page of the listing is followed,
        // not just the first.
        assertEquals(List.of("Nordelio", "Finance", "People", "Riverbank", "Partners"), select("SELECT * FROM SharePointSites", 5));
    }

    @Test
    void schemas() throws Exception {
        List<Object> schemas = select("SELECT * FROM sys_schemas", 2);
        // With a default connection exactly two schemas are expected, one of them ExcelOnline.
        assertTrue(schemas.contains("ExcelOnline") && schemas.size() == 2, schemas.toString());
    }

    @Test
    void connect() throws Exception {
        assertEquals(0, select("SELECT * FROM sys_connect", 1).size());
    }

    @Test
    void schemasOfDrivesWithOneNameAreNumbered() throws Exception {
        // Adding a SharePoint URL and shared documents brings in more drives, two of them with the
        // same name.
        String props = "OAuthAccessToken=" + STUB.token() + ";SharepointURL=https://nordelio.sharepoint.com;ShowSharedDocuments=true";
        ResultData r = ScriptEngine.selectTable(ConnectionFactory.getInstance().createConnection("", props), "sys_schemas", new ExcelRowData(), null);
        List<Object> schemas = new ArrayList<>();
        while (r.next()) {
            schemas.add(r.getObject(2));
        }
        // The second drive named Documents gets the suffix _1, and the order follows the listing
        // of the drives.
        assertEquals(List.of("Documents", "ExcelOnline", "Documents_1"), schemas);
    }
}
