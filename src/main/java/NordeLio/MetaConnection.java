/*
 * Lists catalog metadata as arrays, one method per kind of list, on the model of
 * DatabaseMetaData's get methods; every method may throw any Exception.
 */
package NordeLio;

/**
 * The internal connection SPI for metadata, shaped like java.sql.DatabaseMetaData's lists.
 */
interface MetaConnection {
    /**
     * Takes no filter, unlike the other lists.
     */
    SchemaInfo[] listSchemas() throws Exception;

    /**
     * Narrows tables by a catalog pattern only, with no schema or table pattern.
     */
    TableInfo[] listTables(String catalogNamePattern) throws Exception;

    ColumnMetadata[] listColumns(String catalogName, String schemaNamePattern, String tableNamePattern, String[] typePattern) throws Exception;

    /** The columns of the tables that match, like getColumns. */
    TableColumn[] resolveMetadata(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws Exception;

    /**
     * Takes plain catalog, schema and table names, not patterns.
     */
    PrimaryKeyInfo[] listPrimaryKeys(String catalog, String schema, String table) throws Exception;

    IndexInfo[] listIndexInfo(String catalog, String schema, String table, int uniqueness) throws Exception;

    ProcedureColumnInfo[] listProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern) throws Exception;

    AttributeInfo[] listAttributes(String catalog, String schemaPattern, String typeNamePattern) throws Exception;

    UdtInfo[] listUdts(String catalog, String schemaPattern, String typeNamePattern) throws Exception;
}
