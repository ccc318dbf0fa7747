/*
 * Answers metadata and system-table queries for a connection: most MetaConnection listings return
 * empty arrays and the transaction calls do nothing, while executeSystemQuery serves
 * INFORMATION_SCHEMA-style tables by building a SchemaTable handler per request. Column layouts
 * for every built-in handler come from the MetadataResolver, so setResolver must be called before
 * resolveMetadata or a schema-qualified system query, since the field is used without a null
 * check. A query whose table has no schema is instead run as a normal select through QueryCommand
 * on the current connection, which setConnection can replace. Custom handlers are looked up by
 * normalized table name in the map given to the constructor.
 */
package NordeLio;

import java.util.Hashtable;

class SchemaQueryExecutor implements StatementExecutor, MetaConnection
{
    /**
     * Not final because setConnection replaces it; createStatement and the schema-less select path
     * read the current value.
     */
    private DataProvider connection;
    private final CatalogInfo catalog;
    private final CatalogSource catalogSource;
    /**
     * Keyed by Strings.normalize of a table name; each stored handler instance is reused across
     * calls, with logger and source name set on it each time.
     */
    private final Hashtable<String, CustomSchemaTable> customHandlers;
    private final String sourceName;
    private final Logger logger;
    /**
     * Set only through setResolver; stays null until then.
     */
    private MetadataResolver metadataResolver;

    public SchemaQueryExecutor(final DataProvider connection, final CatalogInfo catalog, final CatalogSource catalogSource, final Hashtable<String, CustomSchemaTable> customHandlers, final String sourceName, final Logger logger) {
        this.connection = connection;
        this.catalog = catalog;
        this.catalogSource = catalogSource;
        this.customHandlers = customHandlers;
        this.sourceName = sourceName;
        this.logger = logger;
    }

    /**
     * Replaces the resolver on every call; later system queries and resolveMetadata use the newest
     * one.
     */
    public void setResolver(final MetadataResolver metadaResolver) {
        this.metadataResolver = metadaResolver;
    }

    /**
     * Only analyzes the statement and returns its description; nothing is executed here, and
     * executeUpdate does the same for updates.
     */
    @Override
    public StatementInfo executeQuery(final SqlInfo sqlInfo) throws Exception {
        return new StatementAnalyzer().analyzeQuery(sqlInfo);
    }

    @Override
    public StatementInfo executeUpdate(final SqlInfo sqlInfo) throws Exception {
        return new StatementAnalyzer().analyzeUpdate(sqlInfo);
    }

    @Override
    public void setConnection(final DataProvider connection) {
        this.connection = connection;
    }

    /**
     * Always reports open, as close below releases nothing.
     */
    @Override
    public boolean isClosed() throws Exception {
        return false;
    }

    @Override
    public void setAutoCommit(final boolean autoCommit) throws Exception {
    }

    @Override
    public void commit() throws Exception {
    }

    @Override
    public void rollback() throws Exception {
    }

    @Override
    public void setHoldability(final int holdability) throws Exception {
    }

    /**
     * close, commit, rollback and the other void overrides here do nothing, so no state is kept
     * between calls besides the fields set by the setters.
     */
    @Override
    public void close() throws Exception {
    }

    /**
     * These empty arrays mean no schemas, tables, columns, keys, indexes or other objects are
     * listed through these calls; column metadata is only available via resolveMetadata.
     */
    @Override
    public SchemaInfo[] listSchemas() throws Exception {
        return new SchemaInfo[0];
    }

    @Override
    public TableInfo[] listTables(final String catalogNamePattern) throws Exception {
        return new TableInfo[0];
    }

    @Override
    public ColumnMetadata[] listColumns(final String catalogName, final String schemaNamePattern, final String tableNamePattern, final String[] typePattern) throws Exception {
        return new ColumnMetadata[0];
    }

    @Override
    public TableColumn[] resolveMetadata(final String catalog, final String schemaPattern, final String tablePattern, final String colPattern) throws Exception {
        // Passes the patterns straight to the resolver, the same source the system-table handlers
        // below use for their column layouts.
        return this.metadataResolver.getColumns(catalog, schemaPattern, tablePattern, colPattern);
    }

    @Override
    public PrimaryKeyInfo[] listPrimaryKeys(final String catalog, final String schema, final String table) throws Exception {
        return new PrimaryKeyInfo[0];
    }

    @Override
    public IndexInfo[] listIndexInfo(final String catalog, final String schema, final String table, final int uniqueness) throws Exception {
        return new IndexInfo[0];
    }

    @Override
    public ProcedureColumnInfo[] listProcedureColumns(final String catalog, final String schemaPattern, final String procedureNamePattern) throws Exception {
        return new ProcedureColumnInfo[0];
    }

    @Override
    public AttributeInfo[] listAttributes(final String catalog, final String schemaPattern, final String typeNamePattern) throws Exception {
        return new AttributeInfo[0];
    }

    @Override
    public UdtInfo[] listUdts(final String catalog, final String schemaPattern, final String typeNamePattern) throws Exception {
        return new UdtInfo[0];
    }

    @Override
    public DriverStatement createStatement(final SqlInfo sqlInfo) throws Exception {
        // Each statement wraps the connection current at creation time.
        return new DefaultStatement(this.connection, sqlInfo);
    }

    @Override
    public FetchResult fetchResult(final DriverStatement statement) throws Exception {
        return null;
    }

    @Override
    public ResultData executeSystemQuery(final DriverStatement statement, final QueryOptions opts, final int rt) throws Exception {
        final SqlInfo sqlInfo = statement.getSqlInfo();
        final Query query = sqlInfo.getQuery();
        // Without a query or a table this falls through to an empty result with no columns.
        if (null != query && null != query.getTable()) {
            // tables without a schema qualifier are handled as ordinary selects
            if (null == query.getTable().getSchema()) {
                final QueryCommand innerExecutor = new QueryCommand();
                // The cast assumes the connection also implements ConnectionContext; any other
                // type fails here with a ClassCastException.
                innerExecutor.setConnection((ConnectionContext) this.connection);
                // The QueryCommand gets the original query unchanged, so any schema-less table,
                // system or not, is run as a regular query.
                innerExecutor.setQuery(query);
                innerExecutor.setMode(1);
                innerExecutor.run();
                // The result is cast to ResultData, so QueryCommand must produce that type.
                return (ResultData) innerExecutor.getResult();
            }
            // queryText is used only for logging; when the query has no raw SQL it is rendered
            // from the statement with the MySQL dialect.
            String queryText;
            if (sqlInfo.getQuery().getSql() != null) {
                queryText = sqlInfo.getQuery().getSql();
            }
            else {
                queryText = SqlDialect.forName("MySQL").toSql(sqlInfo.getQuery().getStatement());
            }
            // Timing starts before the handler is chosen, so the logged milliseconds include
            // building and preparing it.
            final long start = System.currentTimeMillis();
            final String tableName = query.getTable().getName();
            // Catalog and schema come from the table's name parts and feed the handlers that
            // filter by them; matching itself uses only the bare table name.
            final TableNameParts info = new TableNameParts(tableName);
            query.getTable().fillNameParts(info);
            final String catalog = info.getCatalog();
            final String schema = info.getSchema();
            SchemaTable rsHandler = null;
            // Built-in names are compared case-insensitively, so tables and TABLES reach the same
            // handler, and they take priority over a custom handler of the same name.
            if (Strings.equalsIgnoreCase("SCHEMATA", tableName)) {
                // Handlers built with catalogSource and given the query are prepared immediately,
                // before execute; those given catalog or schema receive them before prepare.
                rsHandler = new SchemataTable(this.catalogSource, ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "SCHEMATA", null)));
                rsHandler.setQuery(query);
                rsHandler.prepare();
            }
            else if (Strings.equalsIgnoreCase("TABLES", tableName)) {
                rsHandler = new TablesTable(this.catalogSource, ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "TABLES", null)));
                rsHandler.setCatalog(catalog);
                rsHandler.setQuery(query);
                rsHandler.prepare();
            }
            else if (Strings.equalsIgnoreCase("VIEWS", tableName)) {
                rsHandler = new ViewsTable(this.catalogSource, ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "VIEWS", null)));
                rsHandler.setQuery(query);
                rsHandler.setCatalog(catalog);
                rsHandler.prepare();
            }
            else if (Strings.equalsIgnoreCase("COLUMNS", tableName)) {
                rsHandler = new ColumnsTable(this.catalogSource, ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "COLUMNS", null)));
                rsHandler.setQuery(query);
                rsHandler.setCatalog(catalog);
                rsHandler.setSchema(schema);
                rsHandler.prepare();
            }
            else if (Strings.equalsIgnoreCase("TRIGGERS", tableName)) {
                // TRIGGERS and the other StaticSchemaTable names get only their column layout and
                // are never given the query, catalog or schema.
                rsHandler = new StaticSchemaTable(ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "TRIGGERS", null)));
            }
            else if (Strings.equalsIgnoreCase("STATISTICS", tableName)) {
                // STATISTICS, COLUMNS, PARAMETERS, KEY_COLUMN_USAGE and TABLE_CONSTRAINTS also
                // receive the schema part, while TABLES, VIEWS, ROUTINES and proc receive only the
                // catalog.
                rsHandler = new StatisticsTable(this.catalogSource, ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "STATISTICS", null)));
                rsHandler.setCatalog(catalog);
                rsHandler.setSchema(schema);
                rsHandler.setQuery(query);
                rsHandler.prepare();
            }
            else if (Strings.equalsIgnoreCase("ROUTINES", tableName)) {
                rsHandler = new RoutinesTable(this.catalogSource, ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "ROUTINES", null)));
                rsHandler.setQuery(query);
                rsHandler.setCatalog(catalog);
                rsHandler.prepare();
            }
            else if (Strings.equalsIgnoreCase("PARAMETERS", tableName)) {
                rsHandler = new ParametersTable(this.catalogSource, ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "PARAMETERS", null)));
                rsHandler.setQuery(query);
                rsHandler.setCatalog(catalog);
                rsHandler.setSchema(schema);
                rsHandler.prepare();
            }
            else if (Strings.equalsIgnoreCase("REFERENTIAL_CONSTRAINTS", tableName)) {
                rsHandler = new StaticSchemaTable(ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "REFERENTIAL_CONSTRAINTS", null)));
            }
            else if (Strings.equalsIgnoreCase("KEY_COLUMN_USAGE", tableName)) {
                rsHandler = new KeyColumnUsageTable(this.catalogSource, ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "KEY_COLUMN_USAGE", null)));
                rsHandler.setQuery(query);
                rsHandler.setCatalog(catalog);
                rsHandler.setSchema(schema);
                rsHandler.prepare();
            }
            else if (Strings.equalsIgnoreCase("TABLE_CONSTRAINTS", tableName)) {
                rsHandler = new TableConstraintsTable(this.catalogSource, ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "TABLE_CONSTRAINTS", null)));
                rsHandler.setCatalog(catalog);
                rsHandler.setSchema(schema);
                rsHandler.setQuery(query);
                rsHandler.prepare();
            }
            else if (Strings.equalsIgnoreCase("User", tableName)) {
                // User reads from the CatalogInfo rather than the catalog source and, unlike db,
                // is not given the query or prepared.
                rsHandler = new UserTable(this.catalog, ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "User", null)));
            }
            else if (Strings.equalsIgnoreCase("db", tableName)) {
                rsHandler = new DbTable(this.catalog, ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "db", null)));
                rsHandler.setQuery(query);
                rsHandler.prepare();
            }
            else if (Strings.equalsIgnoreCase("tables_priv", tableName)) {
                rsHandler = new StaticSchemaTable(ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "tables_priv", null)));
            }
            else if (Strings.equalsIgnoreCase("columns_priv", tableName)) {
                rsHandler = new StaticSchemaTable(ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "columns_priv", null)));
            }
            else if (Strings.equalsIgnoreCase("procs_priv", tableName)) {
                rsHandler = new StaticSchemaTable(ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "procs_priv", null)));
            }
            else if (Strings.equalsIgnoreCase("proc", tableName)) {
                rsHandler = new ProcTable(this.catalogSource, ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "proc", null)));
                rsHandler.setQuery(query);
                rsHandler.setCatalog(catalog);
                rsHandler.prepare();
            }
            else if (Strings.equalsIgnoreCase("CHARACTER_SETS", tableName)) {
                // CHARACTER_SETS and COLLATIONS are built from their column layout alone, without
                // the catalog source or the query.
                rsHandler = new CharacterSetsTable(ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "CHARACTER_SETS", null)));
            }
            else if (Strings.equalsIgnoreCase("COLLATIONS", tableName)) {
                rsHandler = new CollationsTable(ColumnConverter.toFields(this.metadataResolver.getColumns(null, "INFORMATION_SCHEMA", "COLLATIONS", null)));
            }
            else if (this.customHandlers.containsKey(Strings.normalize(tableName))) {
                // A custom handler is used as stored, without setQuery or prepare, so it must
                // already be ready to execute.
                rsHandler = this.customHandlers.get(Strings.normalize(tableName));
            }
            // An unknown name is an error carrying the SQL text, taken from the query or
            // regenerated from its statement when empty.
            if (null == rsHandler) {
                String sqlText = query.getSql();
                if (Strings.isEmpty(sqlText)) {
                    sqlText = SqlGenerator.create().generate(query.getStatement());
                }
                throw ErrorFactory.create("INFORMATION_SCHEMA", "The SQL statement '{0}' is not supported.", new Object[]{sqlText});
            }
            // The logger may be null; handlers receive it anyway and the log calls below check it
            // first.
            rsHandler.setLogger(this.logger);
            rsHandler.setSourceName(this.sourceName);
            try {
                final ResultData rsInfo = rsHandler.execute();
                if (this.logger != null) {
                    // Success logs the sanitized query text, the row count and the elapsed time,
                    // e.g. 12 rows in 40 ms.
                    this.logger.logText(2, this.sourceName, Strings.format("The {0} was successful: {1} affected results ({2} ms).", new Object[]{"system query [" + LogText.sanitize(queryText) + "]", Integer.valueOf(rsInfo.getRowCount()), Long.valueOf(System.currentTimeMillis() - start)}));
                }
                return rsInfo;
            }
            catch (Exception ex) {
                if (this.logger != null) {
                    // Failures are logged with message and detail and then rethrown unchanged to
                    // the caller.
                    this.logger.logText(0, this.sourceName, Strings.format("The {0} failed: {1}. Error: {2}.", new Object[]{"system query [" + LogText.sanitize(queryText) + "]", Strings.errorMessage(ex), Strings.errorDetail(ex)}));
                }
                throw ex;
            }
        }
        return new StaticSchemaTable(new TableColumn[0]).execute();
    }

    @Override
    public void flush() throws Exception {
    }

    @Override
    public void reset() throws Exception {
    }

    @Override
    public void clearWarnings() throws Exception {
    }

    @Override
    public MetaConnection getMetaConnection() throws Exception {
        return this;
    }

    @Override
    public void closeStatement(final DriverStatement statement) throws Exception {
    }
}
