package NordeLio;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The SQL of a target database (a replication or cache destination): how it quotes names, names
 * types and converts values, how a query of the driver is rewritten for it, and, when bound to
 * its connection, how tables are created, filled and merged there. forName gives the dialect of a
 * database by name.
 */
public class SqlDialect {
    /** What the target supports, set by configure. */
    static class Capabilities {
        public boolean supportsMerge;
        public boolean supportsDropIfExists;
        public boolean supportsTempTables;
    }

    protected final ConnectionSource client;
    /**
     * Set by the field initializer, which runs before a subclass constructor body. An override of
     * createCapabilities therefore cannot use the subclass's own fields.
     */
    protected Capabilities capabilities = createCapabilities();
    /** The opening and closing characters of a quoted name (one character serves for both). */
    protected String quoteChars = "\"";
    private String name = "SQL";
    Logger logger;

    public SqlDialect() {
        this(null);
    }

    public SqlDialect(ConnectionSource client) {
        this.client = client;
    }

    /** SQLServer; MySQL (backquotes); any other name: standard SQL with double quotes (e.g. Sqlite). */
    public static SqlDialect forName(String name) {
        // Only SQLServer gets its own subclass. MySQL and every other name use this class and
        // differ only in their quote.
        SqlDialect d = Strings.equalsIgnoreCase(name, "SQLServer") ? new SqlServerDialect() : new SqlDialect();
        // The name is kept as the caller spelled it.
        d.name = name;
        d.quoteChars = Strings.equalsIgnoreCase(name, "MySQL") ? "`" : "\"";
        return d;
    }

    public String getDialectName() {
        return name;
    }

    /** Reads the quote characters of the connected database; enableCache is for a cache target. */
    protected void configure(boolean enableCache) throws Exception {
        if (client != null) {
            // The connection's own quote string replaces the one that forName chose.
            quoteChars = client.getQuoteString();
        }
    }

    protected Capabilities createCapabilities() {
        return new Capabilities();
    }

    protected SqlDialect copyDialect() {
        // The copy is always a plain SqlDialect, even when made from a subclass. It gets fresh
        // capabilities, and the logger is not carried over.
        SqlDialect d = new SqlDialect(client);
        d.name = name;
        d.quoteChars = quoteChars;
        return d;
    }

    public TypeMapper getTypeMapper() {
        return new TypeMapper();
    }

    public String getDriverName() {
        return null;
    }

    public String getVersion() throws Exception {
        // Needs a dialect made with a client, because the no-argument constructor leaves client
        // null.
        return client.connection.getMetaData().getDatabaseProductVersion();
    }

    public boolean supportsBatchUpdates() {
        return true;
    }

    public boolean supportsLimitOffset() {
        return false;
    }

    public boolean supportsSchemas() {
        return true;
    }

    public WordListCallback getReservedWords() {
        return new WordListCallback();
    }

    public String getQuotePattern() {
        // The first character opens the name and the last one closes it. "`" gives `%s`, and "[]"
        // gives [%s].
        return quoteChars.charAt(0) + "%s" + quoteChars.charAt(quoteChars.length() - 1);
    }

    public String quoteName(String name) {
        // The name is passed as a format argument, so a % in it is written as it is. Quote
        // characters inside the name are left unchanged.
        return String.format(getQuotePattern(), name);
    }

    public NameQuoter getNameQuoter() {
        return this::quoteName;
    }

    /** A generator that writes this dialect's names and types. */
    SqlGenerator generator() {
        SqlGenerator g = SqlGenerator.create(getTypeMapper());
        g.setNameQuoter(getNameQuoter());
        return g;
    }

    public String toSql(QueryNode node) {
        return generator().generate(node);
    }

    /** The type a value of the java.sql.Types type is stored as. */
    public int mapSqlType(int sqlType) {
        return sqlType;
    }

    /** The value as the target stores it in a column of the type. */
    public Object validateValue(Object value, int sqlType) throws SQLException {
        return value;
    }

    /** Whether a value out of the target's range is stored as null rather than refused. */
    protected boolean nullOutOfRange() {
        return false;
    }

    /** The query as SQL text for the target. */
    public String rewriteQuery(Query query) throws Exception {
        return toSql(query.getStatement());
    }

    /** The name as an identifier: other characters than letters, digits and _ become _, a reserved word gets a trailing _. */
    protected String toIdentifier(String name) {
        if (name == null) {
            return null;
        }
        // \W matches anything except ASCII letters, digits and _. "Order Date" becomes
        // "Order_Date", and a non-ASCII letter becomes _.
        String id = name.replaceAll("\\W", "_");
        // The reserved-word check is made on the name after its characters have been replaced.
        return getReservedWords().contains(id) ? id + "_" : id;
    }

    /** The table with each name part quoted by the characters. */
    protected TableReference withQuote(TableReference table, String chars) {
        String[] parts = {table.getServer(), table.getCatalog(), table.getSchema(), table.getName()};
        for (int i = 0; i < parts.length; i++) {
            // A null part stays null and is not quoted. Each part is quoted by the given chars,
            // not by quoteChars.
            parts[i] = parts[i] == null ? null : chars.charAt(0) + parts[i] + chars.charAt(chars.length() - 1);
        }
        return new TableReference(parts[0], parts[1], parts[2], parts[3]);
    }

    /** A hash of a qualified table name, for names of work tables. */
    protected String nameHash(String catalog, String schema, String table) {
        // String.hashCode is fixed by the language, so the same name gives the same hash in every
        // run. A null part is written as "null". A negative hash gives eight hex digits. Different
        // names can share a hash.
        return Integer.toHexString((catalog + "." + schema + "." + table).hashCode());
    }

    /** The value as a literal of the type. */
    protected String toLiteral(Object value, int sqlType, int size) {
        return new LiteralValue(sqlType, value, null).toSql();
    }

    protected void log(int level, String pattern, Object[] args) {
        if (logger != null) {
            logger.logText(level, getDialectName(), Strings.format(pattern, args));
        }
    }

    /** Runs a statement on the bound connection. */
    protected QueryResult execute(QueryRequest request, ParameterList parameters, int timeout) throws Exception {
        return new SqlStatementExecutor(client).run(request.getQuery(), parameters, timeout);
    }

    private void execute(String sql) throws Exception {
        execute(new QueryRequest(new Query(sql, null, StatementType.UNKNOWN), 1), null, 0);
    }

    protected TableColumn[] getColumns(String catalog, String schema, String table, String columnPattern) throws Exception {
        return client.getColumns(catalog, schema, table, columnPattern);
    }

    private String qualified(TableReference table) {
        return withQuote(table, quoteChars).getFullName();
    }

    protected void dropTable(TableReference table, boolean ifExists) throws Exception {
        // IF EXISTS is written only when the target supports it. Otherwise a plain DROP TABLE
        // runs, even when ifExists is set.
        execute("DROP TABLE " + (ifExists && capabilities.supportsDropIfExists ? "IF EXISTS " : "") + qualified(table));
    }

    protected void createTableAs(TableReference table, String select) throws Exception {
        execute("CREATE TABLE " + qualified(table) + " AS " + select);
    }

    /** Creates the table with the columns, its types named by this dialect. */
    protected void createTable(TableReference table, TableColumn[] columns) throws Exception {
        CreateTableStatement create = new CreateTableStatement();
        create.setTable(table);
        NodeList<ColumnDefinition> definitions = new NodeList<ColumnDefinition>();
        for (TableColumn c : columns) {
            definitions.add(SchemaHelper.toColumnDefinition(c));
        }
        create.setColumns(definitions);
        execute(toSql(create));
    }

    /**
     * Writes the rows into the table with one INSERT per row; with insert mode 2, where the
     * target has temp tables, the rows go into a temp table that is then merged into the table.
     */
    public ResultData executeStatement(ResultData data, TableReference table, WriteOptions options) throws Exception {
        // With insert mode 2 but no temp tables, rows go straight into the table. The temp table
        // is <name>_temp in the same catalog and schema, and any old one is dropped first.
        TableReference target = options.insertMode == 2 && capabilities.supportsTempTables
            ? createTempTable(table, new TableReference(table.getCatalog(), table.getSchema(), table.getName() + "_temp"), true, options)
            : table;
        TableColumn[] columns = data.getColumns();
        StringBuilder names = new StringBuilder();
        for (TableColumn c : columns) {
            names.append(names.length() == 0 ? "" : ", ").append(quoteName(c.getName()));
        }
        // One ? per column, so three columns give "?, ?, ?".
        String values = String.join(", ", java.util.Collections.nCopies(columns.length, "?"));
        Query insert = Query.parse("INSERT INTO " + qualified(target) + " (" + names + ") VALUES (" + values + ")");
        int count = 0;
        for (Object[] row : data.getRows()) {
            ParameterList parameters = new ParameterList();
            for (int i = 0; i < columns.length; i++) {
                int type = columns[i].getDataType();
                // Values go to columns by position, with row[i] going to column i. validateValue
                // gets the column's own type, while the parameter gets the mapped type.
                parameters.add(new QueryParameter("?", mapSqlType(type), validateValue(row[i], type)));
            }
            // The count is the sum of the row counts the target reports for each INSERT.
            count += execute(new QueryRequest(insert, 1), parameters, 0).getRowCount();
        }
        // The merge runs only after every row is in the temp table. The temp table is not dropped
        // afterwards.
        if (target != table) {
            mergeTables(target, table, options);
        }
        return new ResultBuilder(null, null).setCount(count).build();
    }

    /** Creates the temp table empty, with the columns of the source table. */
    public TableReference createTempTable(TableReference source, TableReference temp, boolean dropFirst, WriteOptions options) throws Exception {
        if (dropFirst) {
            dropTable(temp, true);
        }
        // WHERE 1 = 0 copies the source's columns but none of its rows.
        createTableAs(temp, "SELECT * FROM " + qualified(source) + " WHERE 1 = 0");
        return temp;
    }

    /** Upserts the rows of the temp table into the table, matched on the key columns. */
    public void mergeTables(TableReference temp, TableReference table, WriteOptions options) throws Exception {
        List<String> fields = new ArrayList<String>();
        // The columns are read from the target table, so fields follow that table's column order.
        for (TableColumn c : getColumns(table.getCatalog(), table.getSchema(), table.getName(), null)) {
            fields.add(c.getName());
        }
        int[] keys = new int[options.keyColumns.length];
        for (int i = 0; i < keys.length; i++) {
            // Key names are matched exactly, case included. A name not found gives -1.
            keys[i] = fields.indexOf(options.keyColumns[i]);
        }
        execute(buildMergeStatement(qualified(table), qualified(temp), fields, keys));
    }

    /** The upsert of the temp table into the table (fields by name, keys by index); a dialect with MERGE writes it. */
    public String buildMergeStatement(String table, String temp, List<String> fields, int[] keys) throws Exception {
        // This class has no MERGE, so this always throws.
        throw unsupported("MERGE");
    }

    /** A work table made from the statement's rows; a dialect with CREATE TABLE AS makes it. */
    public TableReference createTempTableFrom(TableReference table, String select, ArrayList<String> keys) throws Exception {
        throw unsupported("CREATE TABLE AS");
    }

    /** The MERGE that sets the flag column to TRUE on the rows of the table matched in the source. */
    public String buildMergeStatement(TableReference table, String flagColumn, String source, ArrayList<String> keys) throws Exception {
        throw unsupported("MERGE");
    }

    private ContextException unsupported(String what) {
        return ErrorFactory.create(getDialectName(), "{0} is not supported by the {1} dialect.", what, getDialectName());
    }
}
