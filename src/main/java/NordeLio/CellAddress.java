package NordeLio;

/**
 * An A1-style cell or range address such as B3, A1:F20 or Sheet1!A1:F20. Rows and columns are
 * 1-based; 0 means the part is absent (a whole-row range such as 5:10 has no columns).
 */
public class CellAddress {
    private int startRow;
    private int startColumn;
    private int endRow;
    private int endColumn;

    public CellAddress() {
    }

    /** Parses an address; a sheet name before "!" is dropped, and "$" signs are ignored. */
    public CellAddress(String address) {
        String a = address == null ? "" : address.trim();
        // Splitting at the last ! keeps a sheet name that contains ! from breaking the parse.
        int bang = a.lastIndexOf('!');
        if (bang >= 0) {
            a = a.substring(bang + 1);
        }
        // $A$1 reads as A1.
        a = a.replace("$", "");
        int colon = a.indexOf(':');
        int[] start = parseCell(colon < 0 ? a : a.substring(0, colon));
        startColumn = start[0];
        startRow = start[1];
        // Without a colon the end stays 0, which marks a single cell.
        if (colon >= 0) {
            int[] end = parseCell(a.substring(colon + 1));
            endColumn = end[0];
            endRow = end[1];
        }
    }

    private static int[] parseCell(String cell) {
        int i = 0;
        while (i < cell.length() && Character.isLetter(cell.charAt(i))) {
            i++;
        }
        // A part with no letters, such as the 5 of 5:10, gives column 0.
        int col = i == 0 ? 0 : columnIndex(cell.substring(0, i));
        // A part with no digits, such as B, gives row 0.
        int row = i < cell.length() ? Strings.toInt(cell.substring(i), 0) : 0;
        return new int[] {col, row};
    }

    /** The letters of a 1-based column: 1 is A, 26 is Z, 27 is AA; 0 or less gives "". */
    public static String columnName(int column) {
        StringBuilder sb = new StringBuilder();
        // Bijective base 26: 28 gives B and then A, so the result is "AB". The n - 1 step leaves
        // no zero digit.
        for (int n = column; n > 0; n = (n - 1) / 26) {
            sb.insert(0, (char) ('A' + (n - 1) % 26));
        }
        return sb.toString();
    }

    /** The 1-based index of column letters: A is 1, AA is 27. */
    public static int columnIndex(String letters) {
        int n = 0;
        for (char c : letters.trim().toUpperCase().toCharArray()) {
            // For example, AB gives 1 * 26 + 2 = 28.
            n = n * 26 + (c - 'A' + 1);
        }
        return n;
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public void setStartColumn(int startColumn) {
        this.startColumn = startColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public void setEndColumn(int endColumn) {
        this.endColumn = endColumn;
    }

    public String getEndColumnName() {
        return columnName(endColumn);
    }

    /** The address as A1:F20 (or a single cell, or whole rows as 5:10). */
    public String getAddress() {
        // A zero row is left out, so a range with no rows prints as B:D.
        String start = columnName(startColumn) + (startRow > 0 ? String.valueOf(startRow) : "");
        String end = columnName(endColumn) + (endRow > 0 ? String.valueOf(endRow) : "");
        // With no end part only the start is written, as for a single cell.
        return end.isEmpty() ? start : start + ":" + end;
    }

    /** The URL segment that selects this range of a worksheet. */
    public String getRangeSegment() {
        // The address carries no sheet name, because the constructor dropped it.
        return "Range(address='" + getAddress() + "')";
    }

    @Override
    public String toString() {
        return getAddress();
    }
}
