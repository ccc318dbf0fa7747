package NordeLio;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The item: an ordered bag of attributes whose names ignore case and which may hold several values
 * each. A name ending in '#' appends a value instead of replacing them.
 */
public class ExcelRowData {
    /**
     * Both maps are keyed by the lower-cased name. names keeps the spelling first used, and both
     * maps keep the order in which attributes first appeared.
     */
    private final Map<String, String> names = new LinkedHashMap<>();
    private final Map<String, List<String>> values = new LinkedHashMap<>();

    /** The first value of the attribute, or null. */
    public String get(String name) {
        return getAt(name, 0);
    }

    public String getAt(String name, int index) {
        List<String> list = values.get(name.toLowerCase());
        // An attribute that is unknown, or an index past its last value, gives null.
        return list == null || index >= list.size() ? null : list.get(index);
    }

    /** Replaces every value of the attribute by this one; "name#" adds a value instead. */
    public void set(String name, String value) {
        // Only one '#' is stripped: "a##" adds a value to the attribute "a#", because add keeps
        // the name as given.
        if (name.endsWith("#")) {
            add(name.substring(0, name.length() - 1), value);
            return;
        }
        // A later spelling does not rename the attribute: setting "ID" after "Id" still lists
        // "Id".
        list(name).clear();
        list(name).add(value);
    }

    public void add(String name, String value) {
        list(name).add(value);
    }

    /** Sets the index-th value, filling the values before it with null. */
    public void setAt(String name, String value, int index) {
        List<String> list = list(name);
        // Pads with nulls. For example, index 2 on an empty attribute gives [null, null, value].
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, value);
    }

    public int count(String name) {
        List<String> list = values.get(name.toLowerCase());
        return list == null ? 0 : list.size();
    }

    public void remove(String name) {
        // Removed from both maps, so getNames() and getValues() stay in step.
        names.remove(name.toLowerCase());
        values.remove(name.toLowerCase());
    }

    public String[] getNames() {
        return names.values().toArray(new String[0]);
    }

    /** The names that match a pattern where '*' stands for any text, e.g. "excel:*". */
    public String[] getNames(String pattern) {
        // The pattern is quoted literally and each '*' closes the quote, matches any text and
        // reopens it. "excel:*" becomes \Qexcel:\E.*\Q\E. The whole name must match, ignoring
        // case.
        Pattern p = Pattern.compile(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
        return names.values().stream().filter(n -> p.matcher(n).matches()).toArray(String[]::new);
    }

    /** The first value of each attribute, in the order of getNames(). */
    public Vector<String> getValues() {
        Vector<String> result = new Vector<>();
        for (List<String> list : values.values()) {
            // An attribute with no values still yields a null entry, keeping positions aligned
            // with getNames().
            result.add(list.isEmpty() ? null : list.get(0));
        }
        return result;
    }

    /** All values of the attribute. */
    public String[] getAll(String name) {
        List<String> list = values.get(name.toLowerCase());
        return list == null ? new String[0] : list.toArray(new String[0]);
    }

    /** A copy holding every attribute with all its values. */
    public ExcelRowData copy() {
        ExcelRowData copy = new ExcelRowData();
        // Copied through add, not set, so a name ending in '#' stays its own key and every value,
        // nulls included, is kept.
        for (String name : getNames()) {
            for (String v : getAll(name)) {
                copy.add(name, v);
            }
        }
        return copy;
    }

    private List<String> list(String name) {
        String key = name.toLowerCase();
        // The first spelling wins; later calls with another case reuse it.
        names.putIfAbsent(key, name);
        return values.computeIfAbsent(key, k -> new ArrayList<>());
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
