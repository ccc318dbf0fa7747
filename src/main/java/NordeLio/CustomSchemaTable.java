package NordeLio;

/**
 * A system table that a connection adds under its own name to those of SchemaQueryExecutor.
 */
abstract class CustomSchemaTable extends SchemaTable {
    /**
     * Same state as SchemaTable; the subclass supplies the rows.
     */
    CustomSchemaTable(CatalogSource source, TableColumn[] fields) {
        super(source, fields);
    }
}
