/*
 * Renders a row's element as an HTML table with one row per field name, sorted by name, each
 * pairing the escaped name with its value. A field with more than one value gets a nested table
 * that holds one escaped value per row.
 */
package NordeLio;

import java.util.Arrays;
import java.util.Vector;

class TableHtmlFormatter implements RowFunction {
    @Override
    public String render(ExcelRowData row, String[] args) throws ContextException
    {
        String ret = "<table>";
        // Assumes the row is an ElementRowData; any other row type throws ClassCastException.
        DataElement element = ((ElementRowData) row).getElement();
        Vector<String> names = element.getNames("*", false);
        String[] sortedNames = new String[names.size()];
        for (int i=0; i < names.size(); i++)
            sortedNames[i] = names.elementAt(i);
        Arrays.sort(sortedNames);
        for (int i = 0; i < sortedNames.length; i++) {
            String val = "";
            Vector<String> vals = element.getValues(sortedNames[i], false);
            if (vals == null || vals.size() <= 1) {
                String raw = row.get(sortedNames[i]);
                // A missing single value leaves val null, which the concatenation below writes as
                // the text null.
                val = raw == null ? null : Strings.xmlEscape(raw);
            }
            else {
                String valOfArr = val + "<table>";
                for (int i1 = 0; i1 < vals.size(); i1++) {
                    valOfArr += "<tr><td>" + Strings.xmlEscape(vals.elementAt(i1)) + "</td></tr>";
                }
                val = valOfArr + "</table>";
            }
            ret += "<tr><td>" + Strings.xmlEscape(sortedNames[i]) + "</td><td>" + val + "</td></tr>";
        }
        ret += "</table>";
        return ret;
    }
}
