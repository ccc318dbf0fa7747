/*
 * Checks SQL generation by the SQL Server and BigQuery dialects. tsql parses a statement and
 * rewrites it with SqlServerDialect, covering ROW_NUMBER paging, IIF and UTC functions, search and
 * boolean rewrites, MERGE text, ALTER TABLE and value range checks. The BigQuery cases run against
 * a ConnectionSource subclass that records each SQL string passed to prepare and reports fixed
 * columns for Sheet1. The asserted lists are therefore the exact statements sent, in order.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlDialectTest {
    private static String tsql(String sql) throws Exception {
        return new SqlServerDialect().rewriteQuery(Query.parse(sql));
    }

    @Test
    void sqlServerPagesThroughRowNumber() throws Exception {
        // LIMIT 10 OFFSET 20 becomes RowNum 21 up to but not including 31, that is offset + 1 to
        // offset + limit + 1.
        assertEquals("SELECT * FROM (SELECT ROW_NUMBER() OVER (ORDER BY [Name] ASC ) AS RowNum, [Name], [Price] FROM [t]"
            + " WHERE [Price] > 10) AS RowConstrainedResult WHERE RowNum >= 21 AND RowNum < 31 ORDER BY RowNum",
            tsql("SELECT Name, Price FROM t WHERE Price > 10 ORDER BY Name LIMIT 10 OFFSET 20"));
        // Without ORDER BY there is nothing to number rows by, so the paging rewrite throws.
        assertThrows(ContextException.class, () -> tsql("SELECT Name FROM t LIMIT 10 OFFSET 20"));
    }

    @Test
    void sqlServerRewritesIifAndUtcFunctions() throws Exception {
        assertEquals("SELECT CASE WHEN [a] > 1 THEN 'x' ELSE 'y' END AS [r] FROM [t]", tsql("SELECT IIF(a > 1, 'x', 'y') AS r FROM t"));
        assertEquals("SELECT SYSUTCDATETIME(), FORMAT(SYSUTCDATETIME(), 'yyyy-MM-dd'), FORMAT(SYSUTCDATETIME(), 'HH:mm:ss') FROM [t]",
            tsql("SELECT UTC_TIMESTAMP(), utc_date(), UTC_TIME() FROM t"));
    }

    @Test
    void sqlServerRewritesSearchBooleansAndCharindex() throws Exception {
        // search over several columns becomes CONTAINS on a column list, true becomes 1, and
        // CHARINDEX gets its two arguments in swapped order.
        assertEquals("SELECT * FROM [Docs] WHERE CONTAINS(([Title], [Body]), 'excel') AND [IsPublic] = 1 AND CHARINDEX('Q', [Title]) > 0",
            tsql("SELECT * FROM Docs WHERE search(Title, Body, 'excel') AND IsPublic = true AND CHARINDEX(Title, 'Q') > 0"));
        // Comparing search with false wraps the CONTAINS in NOT.
        assertEquals("SELECT * FROM [Docs] WHERE NOT (CONTAINS([Title], 'x'))", tsql("SELECT * FROM Docs WHERE search(Title, 'x') = false"));
    }

    @Test
    void sqlServerMergeAndAlter() throws Exception {
        SqlServerDialect d = new SqlServerDialect();
        // A ] inside a column name is doubled within its brackets. Key index 0 makes Id the ON
        // column and leaves only the other columns in UPDATE SET.
        assertEquals("MERGE [Sheet1] AS A USING [#tmp] AS B ON (A.[Id]=B.[Id]) WHEN MATCHED THEN UPDATE SET A.[Name]=B.[Name],"
            + "A.[Pri]]ce]=B.[Pri]]ce] WHEN NOT MATCHED THEN INSERT ([Id],[Name],[Pri]]ce]) VALUES (B.[Id],B.[Name],B.[Pri]]ce]);",
            d.buildMergeStatement("[Sheet1]", "[#tmp]", Arrays.asList("Id", "Name", "Pri]ce"), new int[] {0}));
        // When only the key column is given, there is nothing to update, so the WHEN MATCHED
        // clause is left out.
        assertEquals("MERGE [S] AS A USING [T] AS B ON (A.[Id]=B.[Id]) WHEN NOT MATCHED THEN INSERT ([Id]) VALUES (B.[Id]);",
            d.buildMergeStatement("[S]", "[T]", Arrays.asList("Id"), new int[] {0}));
        assertEquals("ALTER TABLE [t] DROP COLUMN [c]", SqlDialect.forName("SQLServer").toSql(Query.parse("ALTER TABLE t DROP COLUMN c").getStatement()));
    }

    @Test
    void sqlServerRefusesDatesOutsideItsRange() throws Exception {
        SqlServerDialect d = new SqlServerDialect();
        // Type 16 is the JDBC BOOLEAN code, and true is turned into 1.
        assertEquals(1, d.validateValue(true, 16));
        // Type 93 is the JDBC TIMESTAMP code; a timestamp that early falls outside the range the
        // dialect accepts and throws.
        assertThrows(ValueRangeException.class, () -> d.validateValue(Timestamp.valueOf("1700-01-01 00:00:00"), 93));
    }

    /** A BigQuery dialect on a connection that records the SQL it is sent; Sheet1 has the columns Id, Name and the read-only Updated. */
    private static GoogleBigQueryDialect bigQuery(List<String> sent) throws Exception {
        GoogleBigQueryDialect d = new GoogleBigQueryDialect(new ConnectionSource(null) {
            @Override
            PreparedStatement prepare(String sql) {
                sent.add(sql);
                // Every method of the proxy returns null, so the test only depends on the SQL
                // string given to prepare.
                return (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {PreparedStatement.class}, (p, m, a) -> null);
            }

            @Override
            QueryResult run(PreparedStatement statement, List<QueryParameter> parameters, int timeout) {
                return null;
            }

            @Override
            TableColumn[] getColumns(String catalog, String schema, String table, String pattern) {
                TableColumn updated = new TableColumn("Updated", 93);
                // Updated is read-only, so it never appears in the INSERT column list below.
                updated.readOnly = true;
                return new TableColumn[] {new TableColumn("Id", 4), new TableColumn("Name", 12), updated};
            }

            @Override
            String getQuoteString() {
                return "`";
            }
        });
        d.configure(false);
        return d;
    }

    @Test
    void bigQueryHistoryModeClosesActiveRowsThenInserts() throws Exception {
        List<String> sent = new ArrayList<String>();
        WriteOptions options = new WriteOptions();
        options.keyColumns = new String[] {"Id"};
        bigQuery(sent).mergeTables(new TableReference("p", "ds", "Sheet1_tmp"), new TableReference("p", "ds", "Sheet1"), options);
        // With key Id, rows of Sheet1 that are still active are first closed with the start time
        // of the incoming row. Then every row of the temp table is inserted, with only Id and Name
        // as columns.
        assertEquals(Arrays.asList("MERGE INTO `p`.`ds`.`Sheet1` AS D USING `p`.`ds`.`Sheet1_tmp` AS S ON (D.`Id`=S.`Id`"
            + " AND D.`_cdatasync_active` = true) WHEN MATCHED THEN UPDATE SET D.`_cdatasync_active`=false, D.`_cdatasync_end`=S.`_cdatasync_start`",
            "INSERT INTO `p`.`ds`.`Sheet1` (`Id`, `Name`) SELECT `Id`, `Name` FROM `p`.`ds`.`Sheet1_tmp`"), sent);
    }

    @Test
    void bigQueryFlagsDeletedRows() throws Exception {
        List<String> sent = new ArrayList<String>();
        GoogleBigQueryDialect d = bigQuery(sent);
        TableReference sheet = new TableReference("p", "ds", "Sheet1");
        // createTempTableFrom drops any table of the generated name and creates it from the query;
        // temp.getName() supplies that generated name.
        TableReference temp = d.createTempTableFrom(sheet, "SELECT `Id` FROM `p`.`ds`.`Keys`", null);
        String name = "`p`.`ds`.`" + temp.getName() + "`";
        assertEquals(Arrays.asList("DROP TABLE IF EXISTS " + name, "CREATE TABLE " + name + " AS SELECT `Id` FROM `p`.`ds`.`Keys`"), sent);
        // Rows of Sheet1 whose Id appears in the temp table get their Deleted column set to TRUE.
        assertEquals("MERGE INTO `p`.`ds`.`Sheet1` AS D USING " + name + " AS S ON D.`Id` = S.`Id` WHEN MATCHED THEN UPDATE SET Deleted = TRUE",
            d.buildMergeStatement(sheet, "Deleted", name, new ArrayList<String>(Arrays.asList("Id"))));
    }
}
