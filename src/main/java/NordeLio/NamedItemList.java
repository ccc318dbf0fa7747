package NordeLio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A sorted list of named items found by position or by name. A subclass reads the items' fields
 * (fieldOf, by default the name) and says how a wrong position or name is reported.
 */
public abstract class NamedItemList implements Comparator<Object> {
    protected final List<Object> items;

    /**
     * The array is copied into a growable list, so later changes to the caller's array do not
     * reach it.
     */
    protected NamedItemList(Object[] items) {
        this.items = new ArrayList<>(Arrays.asList(items));
        // The sort calls the subclass's compare inside this constructor, before the subclass's own
        // field initializers run, so compare must not depend on them.
        this.items.sort(this);
    }

    public int count() {
        return items.size();
    }

    /**
     * invalidIndex is expected to throw. If it returns, items.get throws IndexOutOfBoundsException
     * for the same index.
     */
    public Object itemAt(int index) throws ContextException {
        if (index < 0 || index >= items.size()) {
            invalidIndex(index);
        }
        return items.get(index);
    }

    /** The first item whose TableName field matches the name. */
    public Object itemNamed(String name) throws ContextException {
        for (Object item : items) {
            // The typecode is unused by the default matchesFilter. The field name reaches fieldOf,
            // whose default ignores it and reads tableNameOf.
            if (matchesFilter(item, 0, name, "TableName")) {
                return item;
            }
        }
        // Returning null is reached only when invalidName does not throw.
        invalidName(name);
        return null;
    }

    /** Names compared without case; null sorts first. */
    protected static int compareNames(String a, String b) {
        // Worked: (null, null) gives 0, (null, "a") gives 0 - 1 = -1, and ("a", null) gives 1. Two
        // non-null names compare without case.
        return a == null || b == null ? (a == null ? 0 : 1) - (b == null ? 0 : 1) : a.compareToIgnoreCase(b);
    }

    /** Whether an item's field equals the filter text (without case). */
    protected boolean matchesFilter(Object item, int typecode, String filter, String field) {
        return compareNames(fieldOf(item, field), filter) == 0;
    }

    /**
     * The default ignores the field and always answers with the table name; subclasses override
     * this for other fields.
     */
    protected String fieldOf(Object item, String field) {
        return tableNameOf(item);
    }

    protected abstract String tableNameOf(Object item);

    public abstract String fieldValue(int index, String field) throws ContextException;

    public abstract String fieldValue(String name, String field) throws ContextException;

    protected abstract void invalidIndex(int index) throws ContextException;

    protected abstract void invalidName(String name) throws ContextException;
}
