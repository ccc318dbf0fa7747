/*
 * JUnit checks of shared helpers: string splitting, error message formatting, date arithmetic and
 * A1 cell address parsing. Each test fixes the expected output for sample inputs.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class CommonRulesTest {
    @Test
    void splitKeepsOrDropsEmptyPieces() {
        // With false the trailing empty piece is kept. The two-argument form keeps both the
        // leading and the inner empty pieces.
        assertArrayEquals(new String[] {"3", ""}, Strings.split("3,", false, ','));
        assertArrayEquals(new String[] {"", "a", "", "b"}, Strings.split(",a,,b", ","));
        // With true, the empty pieces around "//" and after the final "/" are dropped.
        assertArrayEquals(new String[] {"https:", "sts.windows.net", "G"}, Strings.split("https://sts.windows.net/G/", true, "/"));
    }

    @Test
    void errorMessagesKeepApostrophes() {
        ContextException e = ErrorFactory.create("Invalid Statement", "'{0}' statement is not supported; {1} {2}", "MERGE", "x");
        // A placeholder without an argument ({2}) stays literal, and apostrophes are not treated
        // as quoting. The detail prefixes the title with " -- ".
        assertEquals("'MERGE' statement is not supported; x {2}", e.getMessage());
        assertEquals("Invalid Statement -- 'MERGE' statement is not supported; x {2}", e.getDetail());
    }

    @Test
    void addingMonthsClampsTheDay() throws Exception {
        DateTimeValue d = DateTimeValue.parse("2024-05-31");
        // May 31 minus one month clamps to April 30. Jan 31 plus one month in leap year 2024
        // clamps to Feb 29.
        d.addMonths(-1);
        assertEquals("2024-04-30", d.toString());
        d = new DateTimeValue(2024, 1, 31, 10, 30, 0);
        d.addMonths(1);
        assertEquals("2024-02-29 10:30:00", d.toString());
        assertEquals(29, d.getLastDayOfMonth());
        // Expects 1 with mode 0, although the two values are only one minute apart across
        // midnight.
        assertEquals(1, DateTimeValue.parse("2024-03-10").difference(DateTimeValue.parse("2024-03-09 23:59:00"), 0));
        // Month 31 cannot be parsed, so a ContextException is expected.
        assertThrows(ContextException.class, () -> DateTimeValue.parse("31/31/2024"));
    }

    @Test
    void parsesA1Addresses() {
        // The sheet name and the $ markers are dropped. Columns count from 1, so B is 2 and AA is
        // 27.
        CellAddress a = new CellAddress("Sheet1!$B$3:AA20");
        assertEquals(3, a.getStartRow());
        assertEquals(2, a.getStartColumn());
        assertEquals(20, a.getEndRow());
        assertEquals(27, a.getEndColumn());
        assertEquals("AA", a.getEndColumnName());
        assertEquals("B3:AA20", a.getAddress());
        assertEquals("Range(address='B3:AA20')", a.getRangeSegment());
        CellAddress one = new CellAddress("A1");
        // A single cell reports end row 0.
        assertEquals(0, one.getEndRow());
        assertEquals("A1", one.getAddress());
        // 702 is 26 + 26*26, the last two-letter column, ZZ, so AAA is 703.
        assertEquals("ZZ", CellAddress.columnName(702));
        assertEquals(703, CellAddress.columnIndex("AAA"));
    }
}
