package NordeLio;

import java.util.Arrays;
import java.util.Vector;

/**
 * A row whose attributes are the fields of one element; names are matched without case.
 */
public class ElementRowData extends ExcelRowData implements DataElement {
    public DataElement getElement() {
        // The row is its own element.
        return this;
    }

    @Override
    public Vector<String> getNames(String pattern, boolean ignoreCase) {
        // A new Vector on each call, so changing it leaves the row unchanged.
        return new Vector<>(Arrays.asList(getNames(pattern)));
    }

    @Override
    public Vector<String> getValues(String name, boolean ignoreCase) {
        // A new Vector on each call, so changing it leaves the row unchanged.
        return new Vector<>(Arrays.asList(getAll(name)));
    }
}
