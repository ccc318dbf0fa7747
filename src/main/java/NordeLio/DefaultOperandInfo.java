/*
 * Holds an operand's column and its values in the order they were added; getValue gives the first
 * value, or null while none has been added.
 */
package NordeLio;

import java.util.ArrayList;

/**
 * The plain OperandInfo.
 */
public class DefaultOperandInfo implements OperandInfo {
    private TableColumn column;
    private final ArrayList<String> values = new ArrayList<String>();

    @Override
    public TableColumn getColumn() {
        return column;
    }

    @Override
    public void setColumn(TableColumn column) {
        this.column = column;
    }

    @Override
    public String getValue() {
        return values.isEmpty() ? null : values.get(0);
    }

    @Override
    public ArrayList<String> getValues() {
        // Returns the list itself, so values a caller adds to it show in later getValue calls.
        return values;
    }

    @Override
    public void addValue(String value) {
        values.add(value);
    }
}
