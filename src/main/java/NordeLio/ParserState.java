/*
 * Mutable parser bookkeeping: typed lists and maps plus depth, mark and closed state, all
 * package-visible and empty after construction. Helper methods scan these structures linearly to
 * sum entry sizes, find a key or value among the lookup pairs, and test entries for a type code.
 */
package NordeLio;

import java.util.ArrayList;
import java.util.HashMap;

class ParserState
{
    CacheTable cache = new CacheTable();
    IndexTable index = new IndexTable();
    HistoryList history = new HistoryList();
    int depth = 0;
    ItemQueue queue = new ItemQueue();
    OffsetList offsets = new OffsetList();
    boolean closed;
    int mark = 0;
    EntryList entries;
    PairList lookup;
    ItemQueue pending;

    ParserState()
    {
        closed = false;
        entries = new EntryList();
        lookup = new PairList();
        pending = new ItemQueue();
    }

    /**
     * Sums in an int, so a total above Integer.MAX_VALUE wraps around.
     */
    int totalEntrySize()
    {
        int total = 0;
        for(int i = 0; i < entries.size(); i++)
        {
            total += entries.get(i).size;
        }
        return total;
    }
    
    /**
     * Returns the index of the first pair with this key, or -1; indexOfValue does the same for
     * values.
     */
    int indexOfKey(int key)
    {
        for(int k = 0; k < lookup.size(); k++)
        {
            if(lookup.get(k).key == key)
            {
                return k;
            }
        }

        return -1;
    }

    /**
     * Checks each offset's position i, not the offset itself, against the lookup values. For
     * example, offsets [10, 20, 30] with one pair of value 2 skip i=2 and return 20. It returns 0
     * when the list is empty or every position is matched, the same as a stored offset of 0.
     */
    long lastUnmatchedOffset()
    {
        if(offsets.isEmpty())
        {
            return 0L;
        }
        for(int i = offsets.size() - 1; i >= 0; i--)
        {
            if(indexOfValue(i) < 0)
            {
                return offsets.get(i);
            }
        }

        return 0L;
    }

    int indexOfValue(int value)
    {
        for(int k = 0; k < lookup.size(); k++)
        {
            if(lookup.get(k).value == value)
            {
                return k;
            }
        }

        return -1;
    }

    boolean hasSpecialEntry()
    {
        if(entries == null || entries.size() <= 0)
        {
            return false;
        }
        int i = entries.size();
        for(int j = 0; j < i; j++)
        {
            if(entries.get(j).type == 116459265L)
            {
                return true;
            }
        }

        return false;
    }

    static class CacheTable extends HashMap<Object, Object> {
    }

    static class IndexTable extends HashMap<Object, Integer> {
    }

    static class HistoryList extends ArrayList<Object> {
    }

    /** Keys in order, such as the block layout of a SegmentedOutputStream. */
    static class ItemQueue extends ArrayList<Integer> {
        /**
         * Unboxes the element, so a null entry throws NullPointerException.
         */
        int intAt(int i) {
            return get(i);
        }
    }

    static class OffsetList extends ArrayList<Long> {
    }

    static class EntryList extends ArrayList<Entry> {
    }

    static class Entry {
        int size;
        long type;
    }

    static class PairList extends ArrayList<Pair> {
    }

    static class Pair {
        int key;
        int value;
    }
}
