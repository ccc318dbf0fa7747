/*
 * Tests WhereClauseParser against the three-column schema built by parser(). The parser turns a
 * parsed statement's WHERE clause, or an UPDATE's SET list, into maps keyed by column. The tests
 * pin both the accepted shapes and the exact refusal messages.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Hashtable;
import java.util.Map;
import org.junit.jupiter.api.Test;

class WhereClauseParserTest {
    private static WhereClauseParser parser(String sql, String resource) throws Exception {
        TableColumn id = new TableColumn("Id", java.sql.Types.INTEGER);
        TableColumn workbook = new TableColumn("WorkbookId", java.sql.Types.VARCHAR);
        TableColumn name = new TableColumn("Name", java.sql.Types.VARCHAR);
        // The test expects getColumnCount() to give this 5 and getColumnNames() to list the
        // selected Name as this lower-case 'name'.
        id.setAttribute("other:columncount", "5");
        workbook.setAttribute("other:filterable", "true");
        name.setAttribute("other:realname", "name");
        Query q = Query.parse(sql);
        WhereClauseParser p = new WhereClauseParser();
        p.setQuery(q);
        p.setSchema(new ColumnList(id, workbook, name));
        p.setStatementType(q.getStatementType());
        p.setResourceType(resource);
        return p;
    }

    @Test
    void equalityAndInBecomeFilterValues() throws Exception {
        WhereClauseParser p = parser("SELECT Name FROM Sheet1 WHERE Id = 3", null);
        p.setUseFilter(true);
        Hashtable<?, ?> f = p.buildFilter();
        // Filter keys come out lower-case, and the value comes back as plain text.
        assertEquals("{id=3}", f.toString());
        assertEquals(5, p.getColumnCount());
        assertEquals("[name]", p.getColumnNames().toString());
        // An IN list becomes one comma-joined value.
        assertEquals("{workbookid=a,b}", parser("SELECT * FROM Worksheets WHERE WorkbookId IN ('a','b')", null).buildFilter().toString());
        // For the workbooks resource, the 'Name > x' condition is left out of the filter instead
        // of being refused.
        assertEquals(Map.of("id", "3", "workbookid", "w"),
            parser("SELECT * FROM Workbooks WHERE Id = 3 AND WorkbookId = 'w' AND Name > 'x'", "workbooks").buildFilter());
        // buildValues() reads the SET list, yet the expected map holds only Name, upper-cased; Id,
        // which also appears in the WHERE clause, is absent.
        assertEquals("{NAME=n}", parser("UPDATE Sheet1 SET Id = 4, Name = 'n' WHERE Id = 4", null).buildValues().toString());
    }

    @Test
    void refusesOperatorsItDoesNotAllow() throws Exception {
        // A DELETE filter accepts only '='.
        ContextException e = assertThrows(ContextException.class, () -> parser("DELETE FROM Sheet1 WHERE Id > 3", null).buildFilter());
        assertEquals("[DELETE] statement supports only equal(=) operator.", e.getMessage());
        WhereClauseParser p = parser("SELECT * FROM Workbooks WHERE Id = 3 OR WorkbookId = 'w'", "workbooks");
        // With all operators disallowed, OR is refused even though both of its sides are
        // equalities.
        p.setAllowAllOperators(false);
        assertEquals("Or operator is not supported in the WHERE clause", assertThrows(ContextException.class, p::buildFilter).getMessage());
    }
}
