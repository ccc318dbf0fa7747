package NordeLio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Table metadata and the helpers the ops share: a view's columns come from its script's rsb:info,
 * a sheet table's from sys_tablecolumns and its table row from sys_tables; caches, token request
 * specs, and the mapping of answer fields to output columns.
 */
public final class TableLoader {
    private static final SessionCache SHARED = new SessionCache();

    private TableLoader() {
    }

    /** The columns of a view (its rsb:info) or of a sheet table (its sys_tablecolumns rows, cached). */
    public static ColumnList loadColumns(RequestContext context, String catalog, String schema, String table) throws ContextException {
        // A view script wins over a sheet table of the same name, and its columns are read each
        // time, not cached.
        if (SchemaRegistry.getDefault().hasSchema(table + ".RSD")) {
            return new ColumnList(ScriptEngine.forName(table + ".RSD").getColumns());
        }
        // The key is lower-cased, so names that differ only in case share one cache entry.
        return cached(context, "metadata:columns:" + table.toLowerCase(), () -> {
            ExcelRowData in = new ExcelRowData();
            in.set("TableName", table);
            List<TableColumn> columns = new ArrayList<>();
            for (ExcelRowData row : ScriptEngine.select(connection(context), "SYS_TABLECOLUMNS.RSD", "GET", in, null)) {
                // A missing or empty DataTypeName counts as string.
                TableColumn column = new TableColumn(row.get("ColumnName"), ScriptEngine.sqlType(Strings.ifEmpty(row.get("DataTypeName"), "string")));
                for (String name : row.getNames()) {
                    // Every field of the row becomes an attribute: setAttribute lower-cases its
                    // name and skips null values.
                    column.setAttribute(name, row.get(name));
                }
                columns.add(column);
            }
            return new ColumnList(columns.toArray(new TableColumn[0]));
        });
    }

    /** The sheet tables (the sys_tables rows), listed once per connection. */
    public static CatalogTableList loadTables(RequestContext context) throws ContextException {
        return cached(context, "metadata:tables", () -> {
            List<ExcelTableInfo> tables = new ArrayList<>();
            for (ExcelRowData row : ScriptEngine.select(connection(context), "SYS_TABLES.RSD", "GET", new ExcelRowData(), null)) {
                tables.add(new ExcelTableInfo(row.get("BaseCatalogName"), row.get("BaseSchemaName"), row.get("TableName"), row));
            }
            return new CatalogTableList(tables.toArray(new ExcelTableInfo[0]));
        });
    }

    /** The sys_tables row of a table; an error when required and there is none. */
    public static ExcelTableInfo loadTableInfo(RequestContext context, String tableName, boolean required) throws ContextException {
        try {
            // Any ContextException, whether from listing the tables or finding this one, gives
            // null when the table is not required.
            return loadTables(context).getTable(tableName);
        } catch (ContextException e) {
            if (required) {
                throw e;
            }
            return null;
        }
    }

    /** False on a connection made only to read drive settings (DriverConfigOnly): it lists no tables. */
    public static boolean shouldLoad(RequestContext context) {
        return !connection(context).getBoolean("DriverConfigOnly", false);
    }

    /**
     * The sys_schemas row of a schema (a drive: DriveId, ListId, SiteId, IsUsersOneDrive,
     * OnlyListSharedDocs); the first drive's when schema is empty; null when there is none.
     */
    public static ExcelRowData getMetadata(RequestContext context, String catalog, String schema) throws ContextException {
        // The rows are cached per connection, so later schema lookups query nothing.
        List<ExcelRowData> rows = cached(context, "metadata:schemas",
            () -> ScriptEngine.select(connection(context), "SYS_SCHEMAS.RSD", "GET", new ExcelRowData(), null));
        for (ExcelRowData row : rows) {
            // An empty schema matches the first row, in the order sys_schemas lists them.
            if (Strings.isEmpty(schema) || Strings.equalsIgnoreCase(row.get("BaseSchemaName"), schema)) {
                return row;
            }
        }
        return null;
    }

    /** The store the ops of the running statement share between its pages. */
    public static StateStore getStateStore(RequestContext context) {
        return (StateStore) context.getAttribute("statestore");
    }

    public static Object getState(StateStore store, String key) {
        return store.get(key);
    }

    /** Keeps a value; null removes the key. */
    public static void putState(StateStore store, String key, Object value) {
        if (value == null) {
            store.remove(key);
        } else {
            store.put(key, value);
        }
    }

    /** A value of the connection's cache under key, made by loader when absent. */
    @SuppressWarnings("unchecked")
    private static <T> T cached(RequestContext context, String key, Loader<T> loader) throws ContextException {
        SessionCache cache = connection(context).getCache();
        T value = (T) cache.get(key);
        // Checking and storing are separate steps, so concurrent callers may each run the loader,
        // and the last put wins. A null result is not cached as present, so the loader runs again
        // on the next call.
        if (value == null) {
            value = loader.load();
            cache.put(key, value);
        }
        return value;
    }

    private interface Loader<T> {
        T load() throws ContextException;
    }

    public static TableColumn findColumn(String name, ColumnList columns) {
        return columns.find(name);
    }

    public static SessionCache getConnectionCache(RequestContext context) {
        return connection(context).getCache();
    }

    /** The cache all connections share. */
    public static SessionCache getSharedCache(RequestContext context) {
        // The context is ignored; this cache is static and lives as long as the class.
        return SHARED;
    }

    public static Object getCacheValue(SessionCache cache, String key) {
        return cache.get(key);
    }

    public static void setCacheValue(SessionCache cache, String key, Object value) {
        cache.put(key, value);
    }

    /** The spec of a request to the sign-in service. */
    public static HttpRequestSpec createTokenSpec(ExcelConnection connection) {
        return new HttpRequestSpec();
    }

    /** Copies every connection property onto the item. */
    public static void applyConnectionProperties(ExcelRowData item, ExcelConnection connection) {
        for (String name : connection.getPropertyNames()) {
            // Values already on the item are overwritten.
            item.set(name, connection.getProperty(name));
        }
    }

    /**
     * Maps the answer's field names to the target columns (all when null) they fill: a column
     * of the same name, or whose other:realname path (nested names joined with '_') is the name.
     * Columns flagged with mirrorAttribute take their value from the input, not the answer.
     */
    public static void buildMapping(String[] names, ColumnList columns, TableColumn[] target, Hashtable map, String mirrorAttribute) {
        for (TableColumn column : target == null ? columns.getColumns() : target) {
            if (Strings.toBoolean(column.getAttribute(mirrorAttribute), false)) {
                continue;
            }
            String paths = Strings.ifEmpty(column.getAttribute("other:realname"), column.getName());
            // The column's own name is always tried first, then each comma-separated realname
            // path. A realname of "address/city" matches the answer field "address_city".
            for (String path : Strings.split(column.getName() + "," + paths, true, ",")) {
                for (String name : names) {
                    if (name.equalsIgnoreCase(path.trim().replace('/', '_'))) {
                        // When several columns match one field, the first in target order keeps
                        // it.
                        map.putIfAbsent(name, column.getName());
                    }
                }
            }
        }
    }

    /**
     * Sets the current output row's columns from the answer's names and values as mapped; an empty
     * map copies every name as it is.
     */
    public static void applyMapping(String[] names, Vector values, Hashtable map) {
        ExcelRowData row = RequestContext.currentOutput();
        // Without a current output row nothing is set.
        for (int i = 0; i < names.length && row != null; i++) {
            String column = map.isEmpty() ? names[i] : (String) map.get(names[i]);
            // Names with no mapping are skipped, and a column that already has a value keeps it.
            if (column != null && row.count(column) == 0) {
                row.set(column, (String) values.get(i));
            }
        }
    }

    private static ExcelConnection connection(RequestContext context) {
        // Throws ClassCastException when the "connection" attribute is not an ExcelConnection.
        return (ExcelConnection) context.getAttribute("connection");
    }
}
