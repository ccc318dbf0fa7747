package NordeLio;

import java.util.Comparator;

/**
 * Orders cell names such as excel:b, excel:aa in sheet column order (B before AA); a name whose
 * part after the prefix is not letters (excel:_, the cell vector) comes first.
 */
public class ColumnNameComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        return Integer.compare(column(a), column(b));
    }

    private static int column(String name) {
        String letters = name.substring(name.indexOf(':') + 1);
        // A non-letter suffix maps to 0 and sorts before every lettered column; a name without ':'
        // is read whole.
        return letters.matches("[A-Za-z]+") ? CellAddress.columnIndex(letters) : 0;
    }
}
