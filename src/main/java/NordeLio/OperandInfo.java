package NordeLio;

import java.util.ArrayList;

/**
 * One side of a comparison read for a filter: the column it names, or its value(s) as text (one
 * for a comparison, the list for IN).
 */
public interface OperandInfo {
    TableColumn getColumn();

    void setColumn(TableColumn column);

    /** The first value. */
    String getValue();

    /**
     * The whole list, in the order added, for IN; getValue reads only its first entry.
     */
    ArrayList<String> getValues();

    void addValue(String value);
}
