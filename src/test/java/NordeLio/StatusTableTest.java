/*
 * Tests the replication status table and several small table helpers against in-memory SQLite
 * databases. table builds a status table through StatusTableFactory.getCurrent, using an executor
 * on the same ConnectionSource, the name "Replication Status" and a chosen key column, then
 * creates it. record fills one row in the ReplicationStatusTable.columns layout and attaches it to
 * the table, so that insert and update know where to write. The remaining tests cover the SQL
 * dialect, event forwarding, a mapped result set and HTML rendering of a row.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class StatusTableTest {
    private static StatusTableBase table(Connection c, String keyName) throws Exception {
        ConnectionSource source = new ConnectionSource(c);
        StatusTableBase t = StatusTableFactory.getCurrent().create(source, new SqlStatementExecutor(source),
            new TableReference("Replication Status"), new EntityInfo(keyName));
        // createTable must run before any insert or find on the returned table.
        t.createTable();
        return t;
    }

    private static StatusRecord record(StatusTableBase t, String id, String replicateId) {
        StatusRecord r = new StatusRecord(ReplicationStatusTable.columns,
            new Object[] {id, replicateId, "Sheet1", "dest", "SELECT * FROM Sheet1", null, null, "R", null, 0, null});
        // Without the table link, insert and update would not know which table the record belongs
        // to.
        r.setTable(t);
        return r;
    }

    @Test
    void runIsRecordedUpdatedAndReadBack() throws Exception {
        // Each test gets its own in-memory database, which disappears when the connection closes.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite::memory:")) {
            StatusTableBase t = table(c, "ReplicateId");
            StatusRecord r = record(t, "1", "P1");
            t.insert(r);
            PipelineContext p1 = new PipelineContext("P1");
            // The lookup goes by pipeline name and table name, so the row for P1 and Sheet1 is
            // found.
            assertEquals("R", t.find(p1, "Sheet1", "x").values[7]);
            // The tests change the values array in place, then update writes the changed values
            // back.
            r.values[7] = "S";
            r.values[9] = 42;
            t.update(r);
            Object[] back = t.find(p1, "Sheet1", "x").values;
            assertEquals(Arrays.asList("1", "P1", "S", 42), Arrays.asList(back[0], back[1], back[7], back[9]));
            // Another pipeline has no row, and find returns null rather than throwing.
            assertNull(t.find(new PipelineContext("P2"), "Sheet1", "x"));
            t.dropTable();
        }
    }

    @Test
    void theCreatedTableIsRecognisedByItsColumns() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite::memory:")) {
            table(c, "_id");
            // matches checks the column list of an existing table, so a table just made by
            // createTable is recognised.
            assertTrue(StatusTableFactory.getCurrent().matches(new ConnectionSource(c).getColumns(null, null, "Replication Status", "%")));
        }
    }

    @Test
    void rowsKeyedByIdAreFoundByTheReplicateId() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite::memory:")) {
            StatusTableBase t = table(c, "_id");
            t.insert(record(t, "P1_Sheet1_7", "P1"));
            t.insert(record(t, "P1_Sheet1_8", "P1"));
            // With _id as the key, the id combines pipeline, table and the third argument.
            // P1_Sheet1_8 is therefore the row found for "8" out of the two rows.
            assertEquals("P1_Sheet1_8", t.find(new PipelineContext("P1"), "Sheet1", "8").values[0]);
        }
    }

    @Test
    void dialectCreatesAndFillsATargetTable() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite::memory:")) {
            SqlDialect d = new SqlDialect(new ConnectionSource(c));
            // configure runs before createTable and the other calls on the dialect.
            d.configure(false);
            TableReference t = new TableReference("My Table");
            // Types 4 and 12 are the java.sql.Types codes for INTEGER and VARCHAR, and Name is
            // given a length of 20.
            d.createTable(t, new TableColumn[] {new TableColumn("Id", 4), new TableColumn("Name", 12, 20)});
            ResultData rows = new ResultBuilder(null, null).addColumn("Id", 4).addColumn("Name", 12).addRow(1, "a").addRow(2, "b").build();
            // Writing the built result inserts both rows and reports a count of 2.
            assertEquals(2, d.executeStatement(rows, t, new WriteOptions()).getRowCount());
            QueryResult back = d.execute(new QueryRequest(Query.parse("SELECT Name FROM [My Table] WHERE Id = 2"), 1), null, 0);
            // next must move onto the first row before getObject can read it.
            back.next();
            assertEquals("b", back.getObject(1));
        }
    }

    @Test
    void eventsAreForwardedToTheListener() {
        List<String> events = new ArrayList<String>();
        TableListener listener = new TableListener() {
            @Override
            public void notifyResult(int operation, int result, boolean[] isDuplicated) {
                events.add(operation + ":" + result);
            }

            @Override
            public void notifyProcess(int id, String name, String key, long pid, String pid1, String switchKey, String switchValue) {
                events.add(name + ":" + pid);
            }
        };
        // Recorded events: addRow arrives as operation 1 with results 0 and then 1, and addColumn
        // as operation 2 with 0.
        EventForwardingTable t = new EventForwardingTable(listener, null);
        t.addRow();
        t.addRow();
        t.addColumn();
        t.notifyProcess(1, "load", "k", 7, "7", null, null);
        // With a listener that is not a TableListener, addRow forwards nothing and does not throw.
        new EventForwardingTable("no listener", null).addRow();
        assertEquals(Arrays.asList("1:0", "1:1", "2:0", "load:7"), events);
    }

    @Test
    void mappedResultExposesMoreColumnsThanItsSource() throws Exception {
        QueryResult parent = new ResultBuilder(null, null).addColumn("A", 12).addColumn("B", 12).addRow("a", "b").build();
        // Target columns b and A match the source columns B and A ignoring case. C has no source
        // column but still counts among the three exposed columns.
        MappedResultSet r = new MappedResultSet(m -> m.targetColumns = new TableColumn[] {
            new TableColumn("b", 12), new TableColumn("A", 12), new TableColumn("C", 12)}, null, parent);
        assertEquals(3, r.getColumns().length);
        r.next();
        assertArrayEquals(new Object[] {"b", "a"}, new Object[] {r.getObject(1), r.getObject(2)});
    }

    @Test
    void rendersARowAsAnHtmlTable() throws Exception {
        ElementRowData row = new ElementRowData();
        row.set("b", "x<y");
        row.add("a", "1");
        row.add("a", "2");
        // Keys come out sorted, so a precedes b even though b was set first. A key with two values
        // becomes a nested table, and x<y is escaped.
        assertEquals("<table><tr><td>a</td><td><table><tr><td>1</td></tr><tr><td>2</td></tr></table></td></tr>"
            + "<tr><td>b</td><td>x&lt;y</td></tr></table>", new TableHtmlFormatter().render(row, new String[0]));
    }
}
