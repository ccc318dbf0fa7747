package NordeLio;

/**
 * The catalog and schema of a table's name, filled from its table reference (null when it names none).
 */
class TableNameParts {
    String catalog;
    String schema;

    /** The parts of the table of that name, until its reference fills them. */
    TableNameParts(String name) {
    }

    String getCatalog() {
        return catalog;
    }

    String getSchema() {
        return schema;
    }
}
