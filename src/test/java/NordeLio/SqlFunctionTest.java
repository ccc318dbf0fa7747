/*
 * Checks the scalar SQL functions and the date-range keywords by parsing small statements and
 * evaluating them. eval wraps an expression in a bare SELECT and evaluates its first column
 * through an EvalContext that has no row, so only literals can be used. where parses a WHERE
 * clause with a CellContext that holds a fixed current time, then prints the condition back as
 * SQL. This lets the bounds produced by the range keywords be compared as plain text.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SqlFunctionTest {
    private static String eval(String expression) throws Exception {
        Query q = Query.parse("SELECT " + expression);
        // String.valueOf turns a null result into the text "null", which is why the cases expect
        // "null" for a null value. HEX(NULL) is different: it expects the text "NULL", so it
        // returns that string rather than null.
        return String.valueOf(new EvalContext(null).evaluate(q.getColumns().get(0)));
    }

    @Test
    void eachFunctionByItsName() throws Exception {
        // Each pair holds an expression and the text of its result, and function names match in
        // any case (ldmonth). MASK keeps the given leading and trailing counts and masks the rest,
        // so 'abcdef' with 1 and 2 gives a***ef. With 'abc' and 2+2 kept, more than its length,
        // the text is unchanged. ROUND(2.675, 2) gives 2.68 although that double lies just below
        // the half, and ROUND(-2.5) rounds away from zero. A third argument truncates, so
        // ROUND(-2.79, 1, 1) gives -2.7. TO_DAYS counts 1582-10-15 as day 578101.
        String[][] cases = {
            {"LDMONTH('2024-01-15', 1)", "2024-02-29"}, {"ldmonth('2023-12-05')", "2023-12-31"},
            {"HEX(255)", "FF"}, {"HEX('AB')", "4142"}, {"HEX(3.7)", "3"}, {"HEX(NULL)", "NULL"},
            {"LEN('ab  ')", "4"}, {"LEN(NULL)", "null"}, {"LOG10(1000)", "3.0"}, {"LOG(8, 2)", "3.0"}, {"LOG(NULL)", "null"},
            {"LOWER('AbC')", "abc"}, {"MASK('abcdef', '*', 1, 2)", "a***ef"}, {"MASK('abc', '*', 2, 2)", "abc"},
            {"RADIANS(180)", String.valueOf(Math.PI)}, {"RADIANS(NULL)", "null"}, {"RIGHT('abcdef', 2)", "ef"},
            {"RIGHT('abc', 5)", "abc"}, {"ROUND(2.675, 2)", "2.68"}, {"ROUND(1.005, 2)", "1.01"}, {"ROUND(-2.5)", "-3.0"},
            {"ROUND(0.29, 2, 1)", "0.29"}, {"ROUND(4.35, 2, 1)", "4.35"}, {"ROUND(-2.79, 1, 1)", "-2.7"},
            {"ROUND(0.00001, 5)", "1.0E-5"}, {"RTRIM(' ab  ')", " ab"}, {"RTRIM(NULL)", "null"},
            {"SECOND('2024-01-15 10:20:30')", "30"}, {"SIGN(-3.5)", "-1"}, {"SIGN(NULL)", "null"}, {"SIN(0)", "0.0"},
            {"SUBSTRING('abcdef', 2, 3)", "bcd"}, {"SUBSTRING('abcdef', 5, 10)", "ef"}, {"SUBSTRING('abcdef', 2)", "bcdef"},
            {"TO_DAYS('1582-10-15')", "578101"}, {"TO_DAYS('2024-01-01')", "739251"}, {"TO_DAYS(NULL)", "null"},
            {"UPPER('abc')", "ABC"}, {"UPPER(NULL)", "null"}, {"XML_ESCAPE('<a & \"b\">')", "&lt;a &amp; &quot;b&quot;&gt;"},
            {"YEAR('2024-03-05')", "2024"}, {"YEAR(NULL)", "null"}};
        for (String[] c : cases) {
            // The third argument is the failure message, so a broken case names its own
            // expression.
            assertEquals(c[1], eval(c[0]), c[0]);
        }
    }

    @Test
    void errorsOfArgumentCountsAndValues() throws Exception {
        // Each of these must raise ContextException. They cover too few or too many arguments, a
        // boolean passed to HEX, negative lengths or decimal places, a date before 1582-10-15 and
        // a number passed to XML_ESCAPE.
        String[] errors = {"LDMONTH()", "LDMONTH('2024-01-01', 1, 2)", "HEX(TRUE)", "LEN('a', 'b')", "LOG10()", "LOG(1, 2, 3)",
            "LOWER()", "MASK('abc')", "RADIANS()", "RIGHT('abc', -1)", "ROUND(1.5, -1)", "ROUND(1, 2, 3, 4)", "RTRIM()",
            "SECOND()", "SIGN()", "SIN(1, 2)", "SUBSTRING('abc', 1, -1)", "TO_DAYS('1500-01-01')", "UPPER()",
            "XML_ESCAPE(5)", "YEAR()"};
        for (String e : errors) {
            assertThrows(ContextException.class, () -> eval(e), e);
        }
        // A function with a fixed arity reports "takes N argument(s)". One with a range, like
        // MASK, reports "from 2 to 4 arguments".
        assertEquals("The function LEN takes 1 argument(s).", assertThrows(ContextException.class, () -> eval("LEN()")).getMessage());
        assertEquals("The function MASK takes from 2 to 4 arguments.", assertThrows(ContextException.class, () -> eval("MASK('a')")).getMessage());
        assertEquals("The value for mask_character must be a single character",
            assertThrows(ContextException.class, () -> eval("MASK('abc', '**')")).getMessage());
        // Only the start of the message is pinned, so the text after the comma may change freely.
        assertTrue(assertThrows(ContextException.class, () -> eval("TO_DAYS('1500-01-01')")).getMessage()
            .startsWith("The parameter '1500-01-01' shouldn't be earlier than 1582-10-15,"));
    }

    private static String where(String condition, DateTimeValue now) throws Exception {
        // The CellContext supplies the "now" that THIS_QUARTER, THIS_YEAR and LAST_N_QUARTERS
        // resolve against during parsing. As a result getWhere already holds the expanded bounds.
        return Query.parse("SELECT * FROM t WHERE " + condition, new CellContext(now)).getWhere().toSql();
    }

    @Test
    void dateRangeKeywordsExpandToTheirBounds() throws Exception {
        // May 31 lies in the second quarter, so THIS_QUARTER spans from 2024-04-01 up to, but not
        // including, 2024-07-01.
        DateTimeValue may31 = new DateTimeValue(2024, 5, 31, 10, 0, 0);
        // Equality with a range becomes a half-open interval: at least the start and below the
        // end.
        assertEquals("Created >= '2024-04-01 00:00:00' AND Created < '2024-07-01 00:00:00'", where("Created = THIS_QUARTER()", may31));
        // THIS_YEAR is accepted without parentheses. "Greater than the year" keeps only the lower
        // bound at the next year's start, 2025-01-01.
        assertEquals("Created >= '2025-01-01 00:00:00'", where("Created > THIS_YEAR", may31));
        // <> becomes the negation of the whole interval, and the keyword matches in lower case
        // too.
        assertEquals("NOT (d >= '2024-01-01 00:00:00' AND d < '2025-01-01 00:00:00')", where("d <> this_year()", may31));
        // With now in the second quarter of 2024, the two previous quarters are the fourth of 2023
        // and the first of 2024. That gives 2023-10-01 up to the current quarter's start,
        // 2024-04-01.
        assertEquals("d >= '2023-10-01 00:00:00' AND d < '2024-04-01 00:00:00'", where("d = LAST_N_QUARTERS(2)", may31));
        // <= keeps only the upper bound. September 30 falls in the third quarter, so the bound is
        // 2024-10-01 even though the hour is late.
        assertEquals("d < '2024-10-01 00:00:00'", where("d <= THIS_QUARTER()", new DateTimeValue(2024, 9, 30, 23, 0, 0)));
        // December is in the fourth quarter, so the end of that range rolls over into 2025-01-01.
        assertEquals("d >= '2025-01-01 00:00:00'", where("d > THIS_QUARTER()", new DateTimeValue(2024, 12, 1, 0, 0, 0)));
        // The last second of June is inside the second-quarter interval. The row's text value is
        // compared against the expanded bounds, so the test holds.
        MapTable row = new MapTable();
        row.put("Created", "2024-06-30 23:59:59");
        Query q = Query.parse("SELECT * FROM t WHERE Created = THIS_QUARTER()", new CellContext(may31));
        assertTrue(new EvalContext(row).test(q.getWhere()));
    }
}
