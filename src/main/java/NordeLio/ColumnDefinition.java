package NordeLio;

/**
 * A column of CREATE TABLE: its name and the type the generator's type mapper names for it.
 */
public class ColumnDefinition extends QueryNode {
    private final TableColumn column;

    public ColumnDefinition(TableColumn column) {
        this.column = column;
    }

    @Override
    public String toSql() {
        // The type text comes from SqlGenerator.typeName, so it follows the generator's mapping.
        return name(column.getName()) + " " + SqlGenerator.typeName(column);
    }
}
