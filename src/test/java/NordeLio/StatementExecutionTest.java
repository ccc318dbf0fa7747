/*
 * Runs SQL end to end through JDBC DriverManager against the service fixture of ProviderViewsTest.
 * Connections use the client id from ProceduresTest and the fixture's token. Most tests go through
 * rows, which prepares a statement, binds positional values, and collects either every row's
 * values or a single row of "label:type" strings from the metadata. The expected names, ids and
 * sheet rows all come from that fixture, so changing its contents changes these assertions. The
 * remaining tests call executeUpdate, execute and prepareCall directly, or read DatabaseMetaData.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.jdbc.excelonline.ExcelOnlineSPResultSet;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * SQL through JDBC against the stand-in service: the engine over the views (WHERE, ORDER BY,
 * LIMIT/OFFSET, expressions, joins), EXEC routing and {call}, the database metadata and INFORMATION_SCHEMA.
 */
class StatementExecutionTest {
    /**
     * The id of the fixture's Sales.xlsx workbook, used both as a bound value and as an expected
     * result.
     */
    static final String SALES = ProviderViewsTest.SALES;

    private static Connection connect() throws SQLException {
        // Every call opens a new connection built from the client id and the fixture's access
        // token.
        return DriverManager.getConnection("jdbc:excelonline:OAuthClientId=" + ProceduresTest.APP + ";OAuthAccessToken=" + ProviderViewsTest.STUB.token());
    }

    /** The rows of a query run with the ? values; with labels, the first row is "label:type" per column. */
    private static List<List<Object>> rows(boolean labels, String sql, Object... params) throws SQLException {
        // Try-with-resources closes the statement and connection on return. All values are copied
        // into the lists before that happens.
        try (Connection c = connect(); PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameter indices start at 1, hence i + 1.
                s.setObject(i + 1, params[i]);
            }
            ResultSet r = s.executeQuery();
            ResultSetMetaData m = r.getMetaData();
            List<List<Object>> rows = new ArrayList<>();
            // With labels, the loop body runs exactly once, because the list is empty only before
            // the first add, and it never calls next. Without labels it runs once per row.
            while (labels ? rows.isEmpty() : r.next()) {
                List<Object> row = new ArrayList<>();
                for (int i = 1; i <= m.getColumnCount(); i++) {
                    // The label is the alias if one is given, and the type name is the SQL type,
                    // such as VARCHAR.
                    row.add(labels ? m.getColumnLabel(i) + ":" + m.getColumnTypeName(i) : r.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        }
    }

    private static List<List<Object>> rows(String sql, Object... params) throws SQLException {
        return rows(false, sql, params);
    }

    @Test
    void selectAllFromAView() throws Exception {
        List<List<Object>> rows = rows("SELECT * FROM Drives");
        // Column 0 of Drives is its id and column 3 is its name.
        assertEquals(List.of("b!anaPersonal-Q9dW2kLm7Tz", "Documents"), List.of(rows.get(0).get(0), rows.get(0).get(3)));
        // The eighth column, CreatedDateTime, is reported as TIMESTAMP.
        assertEquals("CreatedDateTime:TIMESTAMP", rows(true, "SELECT * FROM Drives").get(0).get(7));
    }

    @Test
    void whereAppliedByTheEngine() throws Exception {
        // The LIKE pattern is bound as a parameter. 'S%' matches Sales.xlsx but not the other
        // workbook.
        assertEquals(List.of(List.of(SALES, "Sales.xlsx")), rows("SELECT Id, Name FROM Workbooks WHERE Name LIKE ?", "S%"));
    }

    @Test
    void orderByDescendingWithLimitAndOffset() throws Exception {
        // Titles are sorted descending, one is skipped, then two are kept. Sorting must happen
        // before OFFSET and LIMIT are applied.
        assertEquals(List.of(List.of("People"), List.of("Partners")),
            rows("SELECT Title FROM SharePointSites ORDER BY Title DESC LIMIT 2 OFFSET 1"));
    }

    @Test
    void functionsAndAliases() throws Exception {
        String sql = "SELECT UPPER(Name) AS n, LEN(Name) AS l FROM Workbooks ORDER BY l DESC";
        // ORDER BY uses the alias l. LEN returns an Integer, 14 for INVENTORY.XLSM and 10 for
        // SALES.XLSX.
        assertEquals(List.of(List.of("INVENTORY.XLSM", 14), List.of("SALES.XLSX", 10)), rows(sql));
        // The metadata labels are the aliases, and the types come from the function results.
        assertEquals(List.of("n:VARCHAR", "l:INTEGER"), rows(true, sql).get(0));
    }

    @Test
    void commaJoinOfTwoViews() throws Exception {
        // ORDER BY 2 sorts on the second select column, s.Name. The ? is bound to the SALES id.
        String sql = "SELECT w.Name, s.Name FROM Workbooks w, Worksheets s WHERE s.WorkbookId = w.Id AND s.WorkbookId = ? ORDER BY 2";
        assertEquals(List.of(List.of("Sales.xlsx", "Empty"), List.of("Sales.xlsx", "Orders"), List.of("Sales.xlsx", "Summary")),
            rows(sql, SALES));
    }

    @Test
    void leftJoinKeepsUnpairedRows() throws Exception {
        // Arrays.asList is used because List.of rejects null. No workbook shares the drive's name
        // Documents, so w.Name comes back null.
        assertEquals(List.of(Arrays.asList("Documents", null)),
            rows("SELECT d.Name, w.Name FROM Drives d LEFT JOIN Workbooks w ON w.Name = d.Name"));
    }

    @Test
    void duplicateAliasesMadeUnique() throws Exception {
        // The metadata shows the renamed alias n1 for the second n.
        assertEquals(List.of("n:VARCHAR", "n1:VARCHAR"), rows(true, "SELECT Name AS n, Id AS n FROM Drives").get(0));
    }

    @Test
    void unknownTable() {
        SQLException e = assertThrows(SQLException.class, () -> rows("SELECT * FROM sys_nope"));
        // A missing view reports the name with an .RSD suffix. A missing sheet table reports
        // differently, as shown further down.
        assertEquals("[sys_nope.RSD] is not a table or procedure.", e.getMessage());
    }

    @Test
    void execMapsPositionalArgumentsToTheDeclaredInputs() {
        // Three positional arguments for a procedure with two declared inputs are refused, and the
        // message gives the declared count.
        SQLException e = assertThrows(SQLException.class, () -> connect().createStatement().execute("EXEC AddWorksheet 'a', 'b', 'c'"));
        assertEquals("The procedure [AddWorksheet] takes 2 arguments.", e.getMessage());
    }

    @Test
    void metadataListsViewsAndVisibleProcedures() throws Exception {
        DatabaseMetaData m = connect().getMetaData();
        // The name pattern W% and the VIEW type restrict the list to views whose names start with
        // W.
        ResultSet r = m.getTables(null, "ExcelOnline", "W%", new String[] {"VIEW"});
        List<String> views = new ArrayList<>();
        while (r.next()) {
            views.add(r.getString("TABLE_NAME") + ":" + r.getString("TABLE_TYPE"));
        }
        assertEquals(List.of("Workbooks:VIEW", "Worksheets:VIEW"), views);
        List<String> procedures = new ArrayList<>();
        for (r = m.getProcedures(null, null, "%"); r.next();) {
            procedures.add(r.getString("PROCEDURE_NAME"));
        }
        // Procedures with the SYS_ prefix are left out of getProcedures. They can still be run
        // with EXEC, as the licence test below shows.
        assertTrue(procedures.contains("AddWorksheet") && !procedures.contains("SYS_CLEARMETADATACACHE"), procedures.toString());
    }

    @Test
    void sheetTablesThroughJdbc() throws Exception {
        // Equality with 'bracket' matches the stored Bracket, so text comparison ignores case here
        // as well.
        assertEquals(List.of(List.of(3, "Bracket")), rows("SELECT Id, Name FROM Sales_Orders WHERE Name = 'bracket'"));
        assertEquals(List.of(), rows("SELECT * FROM Sales_Orders WHERE Qty > 1000"));
        // In this self-join, each row is paired with the rows whose Qty is half its own. The
        // result is sorted by the first name and cut to two rows.
        assertEquals(List.of(List.of("Bracket", "Hinge"), List.of("Dowel", "Insert nut")),
            rows("SELECT a.Name, b.Name FROM Sales_Orders a, Sales_Orders b WHERE a.Qty = b.Qty * 2 ORDER BY 1 LIMIT 2"));
        SQLException e = assertThrows(SQLException.class, () -> rows("SELECT * FROM Nope"));
        assertEquals("Invalid table name 'Nope'", e.getMessage());
        List<String> columns = new ArrayList<>();
        for (ResultSet r = connect().getMetaData().getColumns(null, null, "Sales_Orders", "%"); r.next();) {
            columns.add(r.getString("COLUMN_NAME") + ":" + r.getString("TYPE_NAME"));
        }
        // Sheet columns come back in sheet order with their types: Qty and Price as DECIMAL, Date
        // as DATE.
        assertEquals(List.of("Id:INTEGER", "Name:VARCHAR", "Qty:DECIMAL", "Price:DECIMAL", "Date:DATE"), columns);
    }

    @Test
    void sheetValuesAreTheirColumnTypes() throws Exception {
        // Total is compared numerically, so 1000 splits the regions by value rather than by text.
        assertEquals(List.of(List.of("North"), List.of("West")), rows("SELECT Region FROM Sales_Summary WHERE Total > 1000"));
        assertEquals(List.of(List.of("South"), List.of("North"), List.of("West")), rows("SELECT Region FROM Sales_Summary ORDER BY Total"));
        // BigDecimal.equals also compares scale, so the value must keep both decimal places to
        // equal 1520.50.
        assertEquals(new java.math.BigDecimal("1520.50"), rows("SELECT Total FROM Sales_Summary WHERE Region = 'North'").get(0).get(0));
        // A DATE column is returned as java.sql.Date, not as text.
        assertEquals(java.sql.Date.valueOf("2024-01-03"), rows("SELECT Date FROM Sales_Orders WHERE Id = 2").get(0).get(0));
    }

    @Test
    void writesThroughJdbc() throws Exception {
        // This connection adds ValueInputOption=UserEntered and does not use the OAuth client id.
        try (Connection c = DriverManager.getConnection("jdbc:excelonline:ValueInputOption=UserEntered;OAuthAccessToken="
                + ProviderViewsTest.STUB.token())) {
            PreparedStatement insert = c.prepareStatement("INSERT INTO Inventory_Stock (Name, Qty) VALUES (?, ?)");
            insert.setString(1, "Nut");
            insert.setInt(2, 7);
            // executeUpdate returns the number of rows affected, here 1.
            assertEquals(1, insert.executeUpdate());
            ResultSet r = c.createStatement().executeQuery("SELECT Id, Qty FROM Inventory_Stock WHERE Name = 'Nut'");
            assertTrue(r.next());
            // The Id of the inserted row is not set by the INSERT. It is read back so the later
            // UPDATE and DELETE can address that row.
            int id = r.getInt(1);
            assertEquals(7, r.getInt(2));
            assertEquals(1, c.createStatement().executeUpdate("UPDATE Inventory_Stock SET Qty = 9 WHERE Id = " + id));
            // toString avoids depending on which numeric class the column returns.
            assertEquals("9", rows("SELECT Qty FROM Inventory_Stock WHERE Id = ?", id).get(0).get(0).toString());
            assertEquals(1, c.createStatement().executeUpdate("DELETE FROM Inventory_Stock WHERE Id = " + id));
            assertEquals(List.of(), rows("SELECT Qty FROM Inventory_Stock WHERE Name = 'Nut'"));
        }
    }

    @Test
    void execThroughAStatementAndTheLicenceRefused() throws Exception {
        var s = connect().createStatement();
        // execute returns true when a result set is produced. Here the named argument is written
        // without an @.
        assertTrue(s.execute("EXEC GetOAuthAuthorizationURL CallbackUrl = '" + ProceduresTest.CALLBACK + "'"));
        // The callback address appears URL-encoded in the redirect_uri of the returned URL.
        assertTrue(s.getResultSet().next() && s.getResultSet().getString("URL").contains("redirect_uri=http%3A%2F%2Flocalhost%3A33333"));
        SQLException e = assertThrows(SQLException.class, () -> s.execute("EXEC SYS_ACTIVATELICENSE ProductKey = 'K', FileLocation = 'x'"));
        // The licence procedure fails with an SQLException whose message contains "refused".
        assertTrue(e.getMessage().contains("refused"), e.getMessage());
    }

    @Test
    void callEscapeAnswersInAProcedureResultSet() throws Exception {
        // The {call} escape with a ? placeholder goes through prepareCall and answers in the
        // driver's procedure result-set class.
        CallableStatement s = connect().prepareCall("{call GetOAuthAuthorizationURL(?)}");
        s.setString(1, ProceduresTest.CALLBACK);
        ResultSet r = s.executeQuery();
        assertEquals(ExcelOnlineSPResultSet.class, r.getClass());
        assertTrue(r.next() && r.getString(1).contains("redirect_uri=http%3A%2F%2Flocalhost%3A33333"), r.getString(1));
    }

    @Test
    void informationSchemaTablesListsSheetTablesAndViews() throws Exception {
        List<List<Object>> tables = rows("SELECT TABLE_NAME, TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES");
        // Sheet tables are listed as BASE TABLE and views as VIEW.
        assertTrue(tables.contains(List.of("Sales_Orders", "BASE TABLE")) && tables.contains(List.of("Drives", "VIEW")), tables.toString());
    }

    @Test
    void informationSchemaColumnsOfOneTable() throws Exception {
        String sql = "SELECT COLUMN_NAME, DATA_TYPE, COLUMN_KEY FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? ORDER BY ORDINAL_POSITION LIMIT 3";
        // COLUMN_KEY is PRI for the key column and empty for the others.
        assertEquals(List.of(List.of("Id", "INTEGER", "PRI"), List.of("Name", "VARCHAR", ""), List.of("Qty", "DECIMAL", "")), rows(sql, "Sales_Orders"));
    }

    @Test
    void informationSchemaKeysAndParameters() throws Exception {
        // Two INFORMATION_SCHEMA tables can be joined like ordinary views.
        assertEquals(List.of(List.of("Id", 1, "PRIMARY KEY")), rows("SELECT k.COLUMN_NAME, k.ORDINAL_POSITION, c.CONSTRAINT_TYPE"
            + " FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE k JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS c ON c.TABLE_NAME = k.TABLE_NAME WHERE k.TABLE_NAME = 'Sales_Orders'"));
        // Procedure parameters are listed in their declared order, WorkbookId before Title.
        assertEquals(List.of(List.of("WorkbookId"), List.of("Title")),
            rows("SELECT PARAMETER_NAME FROM INFORMATION_SCHEMA.PARAMETERS WHERE SPECIFIC_NAME = 'AddWorksheet' ORDER BY ORDINAL_POSITION"));
        SQLException e = assertThrows(SQLException.class, () -> rows("SELECT * FROM INFORMATION_SCHEMA.NOPE"));
        // An unknown INFORMATION_SCHEMA table is refused as an unsupported statement, and the
        // message quotes the statement.
        assertEquals("The SQL statement 'SELECT * FROM INFORMATION_SCHEMA.NOPE' is not supported.", e.getMessage());
    }
}
