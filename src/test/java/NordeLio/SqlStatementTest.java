/*
 * Exercises parsing, rewriting and row evaluation of SQL statements. Many checks print a parsed
 * statement back with toSql, so they pin the normalized text: upper-case keywords, AS before
 * aliases, IS NOT NULL as NOT (... IS NULL) and CALL as EXEC. rewritten adds a call to rewrite
 * before printing, which turns comma joins into one join and makes aliases unique. Other tests
 * bind parameters, check parse error messages, test WHERE clauses over a MapTable row, and apply
 * the PredictTrue normalization. That last one goes through the shared Settings.current.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SqlStatementTest {
    private static String rewritten(String sql) throws Exception {
        Query q = Query.parse(sql);
        // Without rewrite the statement prints as parsed, keeping the comma list and the duplicate
        // aliases.
        q.rewrite();
        return q.getStatement().toSql();
    }

    @Test
    void commaJoinBecomesOneJoinWithTheTableFiltersPushedDown() throws Exception {
        Query q = Query.parse("SELECT a.Name, b.Size FROM Drives a, Workbooks AS b WHERE a.Id = b.DriveId AND a.Id = 'd1'");
        // Before rewrite, the two comma-separated tables are separate entries in the table list.
        assertEquals(2, q.getSelect().getTables().size());
        q.rewrite();
        TableReference join = q.getSelect().getFrom();
        assertEquals(1, q.getSelect().getTables().size());
        assertEquals(JoinType.COMMA, join.joinType);
        // The left table becomes a subquery that selects only the columns the query uses from it
        // (Name and Id). The WHERE conjunct that names only a, a.Id = 'd1', is copied into it,
        // while the full WHERE stays outside. The join type stays COMMA but prints as CROSS JOIN.
        assertEquals("SELECT a.Name, b.Size FROM (SELECT Name, Id FROM Drives AS a WHERE a.Id = 'd1') AS a"
            + " CROSS JOIN Workbooks AS b WHERE a.Id = b.DriveId AND a.Id = 'd1'", q.getStatement().toSql());
    }

    @Test
    void threeTablesFoldFromTheRightAndOuterJoinsKeepTheirFilters() throws Exception {
        // With no WHERE there is nothing to push down, so three tables just become a chain of
        // CROSS JOINs.
        assertEquals("SELECT * FROM A CROSS JOIN B CROSS JOIN C", rewritten("select * from A, B, C"));
        // For a LEFT JOIN no subquery is built and the filter on the right-hand table stays in the
        // outer WHERE. Pushing it into B would change which rows come out unpaired. OUTER is
        // dropped from the printed join.
        assertEquals("SELECT x.k FROM A AS x LEFT JOIN B AS y ON x.k = y.k WHERE y.v = 1",
            rewritten("SELECT x.k FROM A x LEFT OUTER JOIN B y ON x.k = y.k WHERE y.v = 1"));
    }

    @Test
    void duplicateAliasesBecomeUniqueIgnoringCase() throws Exception {
        // Aliases are compared ignoring case, and the duplicates keep their own spelling plus a
        // counter: n, n, N become n, n1, N2. A column without an alias, Size, is left alone.
        assertEquals("SELECT Name AS n, LEN(Name) AS n1, Id AS N2, Size FROM Sheet1",
            rewritten("SELECT Name AS n, LEN(Name) AS n, Id AS N, Size FROM Sheet1"));
    }

    @Test
    void readsTheStatementsTheDriverRuns() throws Exception {
        // Square brackets quote a table name that contains a space, and a trailing semicolon is
        // accepted.
        Query q = Query.parse("select Id, Name from [My Sheet] where Name like 'a%' or not Id in (1, 2) and Id between ? and ?"
            + " order by Name desc, Id limit 10 offset 20;");
        assertEquals(StatementType.SELECT, q.getStatementType());
        assertEquals("My Sheet", q.getTableName());
        // AND binds tighter than OR, so its group is printed in parentheses. NOT also wraps its
        // operand in parentheses.
        assertEquals("Name LIKE 'a%' OR (NOT (Id IN (1, 2)) AND Id BETWEEN ? AND ?)", q.getWhere().toSql());
        assertEquals("Name DESC, Id", QueryNode.join(q.getSelect().getOrderBy()));
        assertEquals(10, q.getSelect().getLimit());
        assertEquals(20, q.getSelect().getOffset());
        // Both ? placeholders are counted, and the count is what limits setParameter by index.
        assertEquals(2, q.getParameterCount());
        // A doubled quote inside a literal is printed back doubled, and the negative literal keeps
        // its sign.
        assertEquals("INSERT INTO Sheet1 (Id, Name) VALUES (-3, 'it''s')",
            Query.parse("INSERT INTO Sheet1 (Id, Name) VALUES (-3, 'it''s')").getStatement().toSql());
        assertEquals("UPDATE s.Sheet1 SET Name = UPPER(Name) || 'x', N = N + 1 WHERE Id IS NULL",
            Query.parse("UPDATE s.Sheet1 SET Name = UPPER(Name) || 'x', N = N + 1 WHERE Id IS NULL").getStatement().toSql());
        // DELETE without FROM is accepted and printed with FROM.
        assertEquals("DELETE FROM Sheet1 WHERE NOT (Id IS NULL)", Query.parse("DELETE Sheet1 WHERE Id IS NOT NULL").getStatement().toSql());
        // In EXEC, each named argument becomes a column whose name has the @ removed and whose
        // value is the literal.
        Query exec = Query.parse("EXEC AddWorksheet @Name = 'New', @WorkbookId = ?");
        assertEquals("AddWorksheet", exec.getTableName());
        assertEquals("Name", exec.getColumns().get(0).getName());
        assertEquals("New", exec.getColumns().get(0).getValue().toText(null));
        // Both CALL with parentheses and the {call ...} escape print as EXEC with positional
        // arguments.
        assertEquals("EXEC GetOAuthAccessToken 'code', 2", Query.parse("CALL GetOAuthAccessToken('code', 2)").getStatement().toSql());
        assertEquals("EXEC SYS_CLEARMETADATACACHE", Query.parse("{call SYS_CLEARMETADATACACHE}").getStatement().toSql());
        // A multi-column drop parses into a DropColumnRule and prints back unchanged.
        Query alter = Query.parse("ALTER TABLE t DROP COLUMN a, b");
        assertTrue(alter.getStatement() instanceof DropColumnRule);
        assertEquals("ALTER TABLE t DROP COLUMN a, b", alter.getStatement().toSql());
    }

    @Test
    void bindsParametersAndRefusesBadText() throws Exception {
        Query q = Query.parse("SELECT * FROM t WHERE Id = ? AND Name = @name");
        // Positional parameters start at 1, and a named parameter is bound by its text including
        // the @.
        q.setParameter(1, 7);
        q.setParameter("@name", "x");
        MapTable row = new MapTable();
        // Column names match ignoring case (id, NAME), and 'X' equals the bound 'x', so text
        // equality also ignores case.
        row.put("id", 7);
        row.put("NAME", "X");
        assertTrue(new EvalContext(row).test(q.getWhere()));
        // The statement has two parameters, so index 3 is refused.
        assertThrows(ContextException.class, () -> q.setParameter(3, 1));
        ContextException e = assertThrows(ContextException.class, () -> Query.parse("SELECT a FROM t WHERE"));
        // An early end quotes the whole statement. A syntax error quotes the text from the
        // offending token: "a b" reads as a column with an alias, so c is where parsing fails.
        assertEquals("Unexpected end of the statement: [SELECT a FROM t WHERE].", e.getMessage());
        e = assertThrows(ContextException.class, () -> Query.parse("SELECT a b c FROM t"));
        assertEquals("Syntax error at [c FROM t] in [SELECT a b c FROM t].", e.getMessage());
        // A value list shorter than the column list is refused at parse time.
        assertThrows(ContextException.class, () -> Query.parse("INSERT INTO t (a, b) VALUES (1)"));
    }

    @Test
    void evaluatesConditionsOverARow() throws Exception {
        MapTable row = new MapTable();
        row.put("Name", "Budget_2024.xlsx");
        row.put("Size", "1500");
        row.put("Created", "2024-05-02 10:00:00");
        // Owner is present with a null value, which is not the same as a missing column like Nope
        // below.
        row.put("Owner", null);
        // A key containing a dot lets the qualified reference a.k resolve to it.
        row.put("a.k", 1);
        EvalContext ctx = new EvalContext(row);
        // Each of these holds. LIKE ignores case, and ESCAPE '!' makes the _ literal. The text
        // "1500" compares numerically with 200 and 1500.0, and the text date compares with date
        // literals. NOT Owner = 'x' is unknown because Owner is null, so Size < 2000 decides the
        // OR. Dividing by zero yields NULL rather than an error.
        String[] holds = {"Name LIKE 'budget%'", "Name LIKE '%!_2024%' ESCAPE '!'", "Size > 200", "Size = 1500.0",
            "Owner IS NULL", "Name IN ('x', 'BUDGET_2024.XLSX')", "Created BETWEEN '2024-05-01' AND '2024-05-03'",
            "NOT Owner = 'x' OR Size < 2000", "a.k + 1 = 2", "Size / 0 IS NULL"};
        for (String c : holds) {
            assertTrue(ctx.test(Query.parse("SELECT 1 FROM t WHERE " + c).getWhere()), c);
        }
        // Each of these is false. Any comparison with the null Owner is unknown and tests false,
        // even under NOT, and an IN list containing NULL does not match either.
        String[] fails = {"Name LIKE 'x%'", "Size > 2000", "Owner = 'x'", "NOT Owner = 'x'", "Owner IN ('x', NULL)", "Size < 200"};
        for (String c : fails) {
            assertFalse(ctx.test(Query.parse("SELECT 1 FROM t WHERE " + c).getWhere()), c);
        }
        // + with a text operand concatenates instead of adding.
        assertEquals("Budget_2024.xlsx!", ctx.evaluate(Query.parse("SELECT Name + '!' FROM t").getColumns().get(0)));
        // Integer arithmetic yields a Long, so the expected value is 6L.
        assertEquals(6L, ctx.evaluate(Query.parse("SELECT 2 * (1 + 2) FROM t").getColumns().get(0)));
        ContextException e = assertThrows(ContextException.class, () -> ctx.test(Query.parse("SELECT 1 FROM t WHERE Nope = 1").getWhere()));
        // A missing column fails only when the row is tested. An unknown function fails when it is
        // evaluated.
        assertEquals("The column [Nope] does not exist.", e.getMessage());
        assertThrows(ContextException.class, () -> ctx.evaluate(Query.parse("SELECT NOSUCH(1) FROM t").getColumns().get(0)));
    }

    @Test
    void predictTrueNormalizationComparesBareOperandsWithTrue() throws Exception {
        Query q = Query.parse("SELECT * FROM t WHERE Active AND NOT Hidden OR x = 1");
        // Settings.current is shared by every test. The finally block resets the option, so other
        // tests do not run with PredictTrue.
        Settings.current.setValue(SettingKey.NormalizationOptions, "PredictTrue");
        try {
            new NormalizingWrapper(null).normalize(q);
        } finally {
            Settings.current.setValue(SettingKey.NormalizationOptions, null);
        }
        // Bare operands become comparisons with TRUE, including the one under NOT. The real
        // comparison x = 1 is left unchanged.
        assertEquals("(Active = TRUE AND NOT (Hidden = TRUE)) OR x = 1", q.getWhere().toSql());
    }
}
