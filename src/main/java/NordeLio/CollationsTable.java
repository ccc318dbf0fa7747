package NordeLio;

/**
 * INFORMATION_SCHEMA.COLLATIONS: the one collation, the default of utf8.
 */
class CollationsTable extends CharacterSetsTable {
    /**
     * Adds nothing to CharacterSetsTable but the fields it is given.
     */
    CollationsTable(TableColumn[] fields) {
        super(fields);
    }
}
