package NordeLio;

/**
 * Turns the metadata's columns of a table into the columns of a result: name, type and size.
 */
final class ColumnConverter {
    private ColumnConverter() {
    }

    static TableColumn[] toFields(TableColumn[] columns) {
        TableColumn[] fields = new TableColumn[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // Only name, type and size carry over; the other attributes of the column are not
            // copied.
            fields[i] = new TableColumn(columns[i].getName(), columns[i].getDataType(), columns[i].getSize());
        }
        return fields;
    }
}
