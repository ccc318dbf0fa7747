/*
 * Unit tests for text helpers: a writer that cuts text into newline-ended records,
 * release-character escaping, a character-class filter and a file listing parser. Each test feeds
 * one input and compares the exact output, so the expected literals define the behaviour.
 */
package NordeLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TextFormatsTest {
    /**
     * A MultiTableSelect with a fixed column count that records each setName call in the given
     * list.
     */
    static LineTerminatingWriter.MultiTableSelect select(int columns, List<String> names) {
        return new LineTerminatingWriter.MultiTableSelect() {
            public int getColumnCount() {
                return columns;
            }

            public void setName(String name) {
                names.add(name);
            }
        };
    }

    @Test
    void fixedWidthTextBecomesOneLinePerRecord() throws Exception {
        List<String> names = new ArrayList<>();
        LineTerminatingWriter.MultiTableSelect select = select(5, names);
        LineTerminatingWriter w = new LineTerminatingWriter(select);
        // Five columns split the 12 characters 5+5+2, and the short last record also gets its
        // newline.
        w.write("AB123CD456EF");
        w.finish();
        assertEquals("AB123\nCD456\nEF\n", w.toString());
        assertEquals(List.of("AB"), names);
        assertSame(select, w.getTarget());
        assertEquals(3, w.getRecordCount());
    }

    @Test
    void transformLengthEndsTheFirstRecordOnly() throws Exception {
        LineTerminatingWriter w = new LineTerminatingWriter(select(99, new ArrayList<>()));
        // The transform's 3 ends only the first record, after 'ABC'; the rest splits at the
        // input's own newline, and the 99-column width is never reached.
        w.setTransform(() -> 3);
        w.write("ABC|DEFG\nH");
        w.finish();
        assertEquals("ABC\n|DEFG\nH\n", w.toString());
    }

    @Test
    void ediValuesGetTheReleaseCharacter() {
        Delimiters d = new Delimiters();
        d.setReleaseChar('?');
        d.setFieldDelimiter('+');
        d.setValueDelimiter(':');
        d.setRecordDelimiter('\'');
        StringBuilder sb = new StringBuilder();
        d.appendEscaped("a+b:c'd?e", sb);
        assertEquals("a?+b?:c?'d??e", sb.toString());
        Delimiters csv = new Delimiters();
        csv.setFieldDelimiter(',');
        // With only ',' set, the value delimiter reads back as ','. Escaping a value that holds
        // it, with no release character set, fails with code 1099.
        assertEquals(',', csv.getValueDelimiter());
        DecodeException e = assertThrows(DecodeException.class, () -> csv.appendEscaped("x,y", new StringBuilder()));
        assertEquals(1099, e.getCode());
        Delimiters copy = new Delimiters();
        copy.copyFrom(d);
        assertEquals('?', copy.getReleaseChar());
    }

    @Test
    void charPatternKeepsRangesUpToTheRepeat() throws Exception {
        // A character outside the class becomes '_' when '_' fits the class ('-' here, the space
        // in '[^ ]'); otherwise it is dropped ('b', 'Z'). The repeat's upper bound caps the
        // length, and {3,} sets none.
        assertEquals("ab_cd", new CharPattern("[A-Za-z0-9_]{0,5}").filter("ab-cdefg"));
        assertEquals("abcdef", new CharPattern("[a-z]{3,}").filter("abcdef"));
        assertEquals("ab", new CharPattern("[a-z]{,2}").filter("abcdef"));
        assertEquals("a_b", new CharPattern("[^ ]").filter("a b"));
        assertEquals("a-", new CharPattern("[-a]").filter("ab-"));
        assertEquals("az-9", new CharPattern("[a-z-9]").filter("aZz-9"));
    }

    @Test
    void fileInfoComesFromAListingLine() {
        // The two filetime fields are joined by one space, whether the line separates fields with
        // ' ' or ';'.
        FileInfoParser p = new FileInfoParser("filename filesize filetime filetime");
        p.parseFileInfo("report.xlsx 1024 2024-01-05 10:30");
        assertEquals("report.xlsx", p.getFileName());
        assertEquals(1024, p.getFileSize());
        assertEquals("2024-01-05 10:30", p.getFileTimeText());
        p.parseFileInfo("b.csv;7;2024-02-01;09:00");
        assertEquals("2024-02-01 09:00", p.getFileTimeText());
    }
}
