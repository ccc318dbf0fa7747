package NordeLio;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * A column found by a row scan: its name and the type its cells have shown so far ("unknown"
 * until a cell is seen; "string" once two kinds disagree). Columns are equal when their names are.
 */
public class ColumnModel {
    private final String name;
    private String dataType = "unknown";

    public ColumnModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /** Widens the type with one cell: boolean, decimal (in the culture's digits), datetime or string. */
    public void inferType(String value, String culture) {
        // An empty cell says nothing about the type, so the type stays as it was, unknown
        // included.
        if (Strings.isEmpty(value)) {
            return;
        }
        String type = "string";
        // The checks run in order: a cell that parses as a number never becomes datetime.
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
            type = "boolean";
        } else if (isNumber(value.trim(), culture)) {
            type = "decimal";
        } else {
            try {
                DateTimeValue.parse(value);
                type = "datetime";
            } catch (ContextException e) {
                // text
            }
        }
        // Example: cells 1 and 2.5 give decimal; a later true makes the column string, and string
        // never narrows back.
        dataType = dataType.equals("unknown") || dataType.equals(type) ? type : "string";
    }

    /** inferType for cells in the invariant culture. */
    public void inferTypeInvariant(String value) {
        inferType(value, null);
    }

    private static boolean isNumber(String value, String culture) {
        // With no culture, the invariant parser decides.
        if (Strings.isEmpty(culture)) {
            return NumberParser.tryParse(value, new double[1]);
        }
        ParsePosition position = new ParsePosition(0);
        NumberFormat.getInstance(Locale.forLanguageTag(culture)).parse(value, position);
        // The whole text must be consumed: in en-US "12abc" stops after "12" and is not a number.
        return position.getIndex() == value.length();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColumnModel && ((ColumnModel) o).name.equalsIgnoreCase(name);
    }

    @Override
    public int hashCode() {
        // Lower-cased so that names equal without case hash alike, as equals requires.
        return name.toLowerCase().hashCode();
    }
}
