package NordeLio;

import java.util.Arrays;
import java.util.Vector;

/**
 * Renders an element row as an HTML table with one row per field name.
 */
class TableHtmlFormatter implements RowFunction {
    @Override
    public String render(ExcelRowData row, String[] args) throws ContextException
    {
        String ret = "<table>";
        DataElement en1 = ((ElementRowData) row).getElement();
        Vector<String> names = en1.getNames("*", false);
        String[] names1 = new String[names.size()];
        for (int i=0; i < names.size(); i++)
            names1[i] = names.elementAt(i);
        // Sorting gives a stable field order in the output regardless of element order.
        Arrays.sort(names1);
        for (int i = 0; i < names1.length; i++) {
            String val = "";
            Vector<String> vals = en1.getValues(names1[i], false);
            // A field with at most one value is rendered inline, and a missing value prints as
            // "null". A field with several values is rendered as a nested table with one value per
            // row.
            if (vals == null || vals.size() <= 1) {
                String raw = row.get(names1[i]);
                val = raw == null ? null : Strings.xmlEscape(raw);
            }
            else {
                String valOfArr = val + "<table>";
                for (int i1 = 0; i1 < vals.size(); i1++) {
                    valOfArr += "<tr><td>" + Strings.xmlEscape(vals.elementAt(i1)) + "</td></tr>";
                }
                val = valOfArr + "</table>";
            }
            ret += "<tr><td>" + Strings.xmlEscape(names1[i]) + "</td><td>" + val + "</td></tr>";
        }
        ret += "</table>";
        return ret;
    }
}
