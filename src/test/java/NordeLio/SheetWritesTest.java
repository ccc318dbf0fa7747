/*
 * Exercises writes on the Inventory_Stock table. run parses a statement, binds its ? parameters
 * and executes SYS_DATA.RSD with POST, MERGE, DELETE or GET as the method. sheet reads the used
 * range of the Stock worksheet straight from the GraphStub endpoint, bypassing the driver, so the
 * tests compare against what the service stored. Tests share one sheet whose contents carry over
 * between them, so each records the sheet before writing and compares against that copy rather
 * than fixed rows. Batches go through DriverManager with a jdbc:excelonline: URL, and the last
 * test builds range payloads from SchemaBuilderBase directly.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * INSERT, UPDATE and DELETE on the sheet table Inventory_Stock (Name, Qty, Price, Date) run
 * through the SYS_DATA script against the stand-in service, and their batches through JDBC.
 */
class SheetWritesTest {
    static final String TOKEN = ProviderViewsTest.STUB.token();
    /**
     * Every write made through run and the JDBC URL passes ValueInputOption=UserEntered.
     */
    static final String PROPS = "OAuthAccessToken=" + TOKEN + ";ValueInputOption=UserEntered";

    /** Runs the statement with its ? values as the script's method; the rows it pushed. */
    private static List<ExcelRowData> run(String method, String sql, Object... params) throws Exception {
        Query query = Query.parse(sql);
        for (int i = 0; i < params.length; i++) {
            // Parameters are numbered from 1, as in JDBC.
            query.setParameter(i + 1, params[i]);
        }
        ExcelRowData in = new ExcelRowData();
        in.set("Table", query.getTableName());
        ExcelConnection conn = ConnectionFactory.getInstance().createConnection("", PROPS);
        return ScriptEngine.select(conn, "SYS_DATA.RSD", method, in, query);
    }

    /** The sheet's rows as shown, "Name|Qty" each, the header first. */
    private static List<String> sheet() throws Exception {
        // The text array holds each cell as displayed. Only the first two columns, Name and Qty,
        // go into each entry, and the header comes first.
        String url = ProviderViewsTest.STUB.endpoint() + "/v1.0/drives/b!anaPersonal-Q9dW2kLm7Tz/items/"
            + "01ANASTOCK000000000000000000000000/workbook/worksheets/Stock/usedRange";
        HttpRequest get = HttpRequest.newBuilder(URI.create(url)).header("Authorization", "Bearer " + TOKEN).build();
        JSONArray text = new JSONObject(HttpClient.newHttpClient().send(get, HttpResponse.BodyHandlers.ofString()).body())
            .getJSONArray("text");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            rows.add(text.getJSONArray(i).getString(0) + "|" + text.getJSONArray(i).getString(1));
        }
        return rows;
    }

    @Test
    void insertWritesAfterTheLastRowAndGivesItsId() throws Exception {
        List<String> before = sheet();
        List<ExcelRowData> rows = run("POST", "INSERT INTO Inventory_Stock (Name, Qty) VALUES (?, ?)", "Clamp", 7);
        assertEquals(1, rows.size());
        // With s entries used, the header included, the inserted row is sheet row s + 1, and that
        // number is returned as its Id.
        assertEquals(String.valueOf(before.size() + 1), rows.get(0).get("Id"));
        before.add("Clamp|7");
        assertEquals(before, sheet());
        // After the add, before.size() is the new row's sheet number, so reading that Id returns
        // the inserted row.
        ExcelRowData read = run("GET", "SELECT * FROM Inventory_Stock WHERE Id = ?", before.size()).get(0);
        assertEquals("Clamp", read.get("Name"));
        assertEquals(String.valueOf(before.size()), read.get("Id"));
    }

    @Test
    void updateChangesOnlyTheRowOfTheId() throws Exception {
        List<String> before = sheet();
        List<ExcelRowData> rows = run("MERGE", "UPDATE Inventory_Stock SET Qty = 5 WHERE Id = ?", 3);
        assertEquals("1", rows.get(0).get("RowsAffected"));
        // Id 3 is sheet row 3, which is list index 2 because the header sits at index 0; only its
        // Qty text changes.
        before.set(2, before.get(2).replaceAll("\\|.*", "|5"));
        assertEquals(before, sheet());
    }

    @Test
    void deleteRemovesTheRowAndMovesTheRestUp() throws Exception {
        run("POST", "INSERT INTO Inventory_Stock (Name, Qty) VALUES ('Shim', 3)");
        List<String> before = sheet();
        // With s entries, Id s - 1 is list index s - 2, the row just above the inserted Shim, so
        // Shim moves up into its place.
        List<ExcelRowData> rows = run("DELETE", "DELETE FROM Inventory_Stock WHERE Id = " + (before.size() - 1));
        assertEquals("1", rows.get(0).get("RowsAffected"));
        before.remove(before.size() - 2);
        assertEquals(before, sheet());
    }

    @Test
    void idBelowTheHeaderOrMissingIsAnError() throws Exception {
        List<String> before = sheet();
        // Id 1 is the header row, so it is rejected while Header is true.
        assertEquals("[Id] column must be an integer value greater than [2] when header connection property is set to true.",
            assertThrows(ContextException.class, () -> run("DELETE", "DELETE FROM Inventory_Stock WHERE Id = 1")).getMessage());
        assertEquals("[id] column is required in the WHERE clause in order to perform this operation",
            assertThrows(ContextException.class, () -> run("DELETE", "DELETE FROM Inventory_Stock WHERE Name = 'Hinge'")).getMessage());
        assertEquals("[ID] parameter must be an integer greater than 0",
            assertThrows(ContextException.class, () -> run("MERGE", "UPDATE Inventory_Stock SET Qty = 1 WHERE Name = 'Hinge'")).getMessage());
        // The range A1:B3 has its header in row 1, so valid ids are only 2 and 3, and 4 is out of
        // range.
        assertEquals("ID out of range. ID must be an integer equal or greater than 2 and equal or lower than 3",
            assertThrows(ContextException.class, () -> run("MERGE", "UPDATE [Inventory_Stock#A1:B3] SET Qty = 1 WHERE Id = 4")).getMessage());
        // None of the failing statements may change the sheet.
        assertEquals(before, sheet());
    }

    @Test
    void batchesWriteAndDeleteSeveralRowsWithPerRowResults() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:excelonline:" + PROPS);
        List<String> before = sheet();
        int n = before.size();
        PreparedStatement insert = c.prepareStatement("INSERT INTO Inventory_Stock (Name, Qty) VALUES (?, ?)");
        for (String name : new String[] {"Axle", "Bolt", "Cog"}) {
            insert.setString(1, name);
            insert.setInt(2, name.length());
            insert.addBatch();
        }
        // executeBatch returns one count per added row.
        assertArrayEquals(new int[] {1, 1, 1}, insert.executeBatch());
        // LastResultInfo holds one row per batched insert, in order, with the new sheet rows n + 1
        // to n + 3 as ids.
        DataTable results = ((JdbcConnection) c).getExcelConnection().getDataEngine().getTable("LastResultInfo");
        for (int id = n + 1; id <= n + 3; id++) {
            results.next();
            assertEquals(String.valueOf(id), results.getValue(results.indexOf("id")));
        }
        before.addAll(List.of("Axle|4", "Bolt|4", "Cog|3"));
        assertEquals(before, sheet());

        PreparedStatement delete = c.prepareStatement("DELETE FROM Inventory_Stock WHERE Id = ?");
        // The ids come in mixed order and include row 2. The expected sheet loses exactly rows n +
        // 1 to n + 3 and row 2, so each id must name the row it held before the batch, not after
        // earlier deletes shifted rows up.
        for (int id : new int[] {n + 3, n + 1, 2, n + 2}) {
            delete.setInt(1, id);
            delete.addBatch();
        }
        assertArrayEquals(new int[] {1, 1, 1, 1}, delete.executeBatch());
        before = new ArrayList<>(before.subList(0, n));
        // Index 1 is sheet row 2.
        before.remove(1);
        assertEquals(before, sheet());
    }

    @Test
    void rangeOfRowsSpansEveryColumnAndFillsMissingRows() throws Exception {
        SchemaBuilderBase table = new SchemaBuilderBase();
        table.requestParams = new ExcelRowData();
        table.requestParams.set("ValueInputOption", "UserEntered");
        TableColumn text = new TableColumn("Name", Types.VARCHAR);
        SortedMap<Integer, SchemaBuilderBase.RowData> rows = new TreeMap<>();
        // RowData and ColumnValue are inner classes, so they are created through the table
        // instance.
        rows.put(5, table.new RowData(5, new Vector<>(List.of(table.new ColumnValue(0, "a5", text), table.new ColumnValue(1, "b5", text)))));
        rows.put(6, table.new RowData(6, new Vector<>(List.of(table.new ColumnValue(2, "c6", text), table.new ColumnValue(3, "d6", text)))));
        // Row 5 fills columns 0 to 1 and row 6 fills columns 2 to 3, so the range spans A to D
        // over rows 5 to 6.
        assertEquals("A5:D6", table.new RangeAddress(rows).getRange().getAddress());
        rows.put(7, table.new RowData(7, new Vector<>(List.of(table.new ColumnValue(0, "a7", text), table.new ColumnValue(1, "b7", text)))));
        rows.remove(6);
        // With row 6 removed, rows 5 and 7 still form one three-row range, and the missing row
        // becomes nulls as wide as the range, here two columns.
        assertEquals("[[\"a5\",\"b5\"],[null,null],[\"a7\",\"b7\"]]", table.buildRangeJson(table.new RangeAddress(rows)));
    }
}
