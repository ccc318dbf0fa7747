package NordeLio;

/**
 * Describes the columns of tables (like DatabaseMetaData.getColumns; null patterns match all).
 */
interface MetadataResolver {
    /**
     * The lookup's failures reach the caller as thrown, with no wrapping here.
     */
    TableColumn[] getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws Exception;
}
