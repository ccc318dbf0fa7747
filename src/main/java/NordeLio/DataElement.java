package NordeLio;

import java.util.Vector;

/**
 * The fields of an element: their names and their values.
 */
public interface DataElement {
    /** The names that match a pattern where '*' stands for any text. */
    Vector<String> getNames(String pattern, boolean ignoreCase);

    /**
     * The values of the named field, matched with or without case.
     */
    Vector<String> getValues(String name, boolean ignoreCase);
}
