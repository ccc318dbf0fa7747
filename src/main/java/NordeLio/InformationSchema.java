/*
 * Serves the INFORMATION_SCHEMA and privilege tables by name. A static map turns each table name
 * into a space-separated column spec, and getColumns turns a spec into TableColumn objects. select
 * installs a fresh instance as the resolver of a SchemaQueryExecutor, so the executor takes its
 * column lists from that map. The map is filled once when the class loads and is only read
 * afterwards.
 */
package NordeLio;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The INFORMATION_SCHEMA tables of a connection: their columns (as ResultBuilder.addColumns reads
 * them) and the SchemaQueryExecutor that answers a SELECT on one of them from the driver's metadata.
 */
final class InformationSchema implements MetadataResolver {
    /**
     * Keys compare without regard to case, so a lookup of "tables" or "Tables" finds the TABLES
     * entry; each value goes unchanged to ResultBuilder.addColumns, suffixes such as :i included.
     */
    private static final Map<String, String> COLUMNS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        // The trailing space lets the privilege tables append their own columns directly: priv +
        // "Table_name Table_priv" gives "Host Db User Table_name Table_priv".
        String priv = "Host Db User ";
        COLUMNS.put("SCHEMATA", "CATALOG_NAME SCHEMA_NAME");
        COLUMNS.put("TABLES", "TABLE_CATALOG TABLE_SCHEMA TABLE_NAME TABLE_TYPE TABLE_COMMENT");
        COLUMNS.put("VIEWS", "TABLE_CATALOG TABLE_SCHEMA TABLE_NAME");
        COLUMNS.put("COLUMNS", "TABLE_CATALOG TABLE_SCHEMA TABLE_NAME COLUMN_NAME ORDINAL_POSITION:i IS_NULLABLE DATA_TYPE COLUMN_KEY COLUMN_COMMENT");
        COLUMNS.put("TRIGGERS", "TRIGGER_CATALOG TRIGGER_SCHEMA TRIGGER_NAME EVENT_MANIPULATION EVENT_OBJECT_TABLE ACTION_STATEMENT");
        COLUMNS.put("STATISTICS", "TABLE_CATALOG TABLE_SCHEMA TABLE_NAME NON_UNIQUE:i INDEX_NAME COLUMN_NAME");
        COLUMNS.put("ROUTINES", "ROUTINE_CATALOG ROUTINE_SCHEMA ROUTINE_NAME ROUTINE_TYPE ROUTINE_COMMENT");
        COLUMNS.put("PARAMETERS", "SPECIFIC_CATALOG SPECIFIC_SCHEMA SPECIFIC_NAME ORDINAL_POSITION:i PARAMETER_MODE PARAMETER_NAME");
        COLUMNS.put("REFERENTIAL_CONSTRAINTS", "CONSTRAINT_CATALOG CONSTRAINT_SCHEMA CONSTRAINT_NAME TABLE_NAME REFERENCED_TABLE_NAME");
        COLUMNS.put("KEY_COLUMN_USAGE", "CONSTRAINT_CATALOG CONSTRAINT_SCHEMA CONSTRAINT_NAME TABLE_CATALOG TABLE_SCHEMA TABLE_NAME COLUMN_NAME ORDINAL_POSITION:i");
        COLUMNS.put("TABLE_CONSTRAINTS", "CONSTRAINT_CATALOG CONSTRAINT_SCHEMA CONSTRAINT_NAME TABLE_SCHEMA TABLE_NAME CONSTRAINT_TYPE");
        COLUMNS.put("User", "Host User");
        // trim drops the trailing space, so db gets exactly Host, Db and User.
        COLUMNS.put("db", priv.trim());
        COLUMNS.put("tables_priv", priv + "Table_name Table_priv");
        COLUMNS.put("columns_priv", priv + "Table_name Column_name Column_priv");
        COLUMNS.put("procs_priv", priv + "Routine_name Routine_type Proc_priv");
        COLUMNS.put("proc", "db name type comment");
        COLUMNS.put("CHARACTER_SETS", "CHARACTER_SET_NAME DEFAULT_COLLATE_NAME DESCRIPTION MAXLEN:i");
        COLUMNS.put("COLLATIONS", "COLLATION_NAME CHARACTER_SET_NAME ID:i IS_DEFAULT");
    }

    /** The columns of the INFORMATION_SCHEMA table of that name (none for another name). */
    @Override
    public TableColumn[] getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) {
        // Only tablePattern is used, and as an exact (case-insensitive) name rather than a
        // pattern; the catalog, schema and column arguments play no part.
        String spec = COLUMNS.get(tablePattern);
        // A throwaway ResultBuilder only turns the spec into TableColumn objects; an unknown name
        // yields an empty array, not an error.
        return spec == null ? new TableColumn[0] : new ResultBuilder(null, null).addColumns(spec).build().getColumns();
    }

    /** The rows of the INFORMATION_SCHEMA table that the query selects from. */
    static ResultData select(ExcelConnection connection, Query query) throws ContextException {
        SchemaQueryExecutor executor = new SchemaQueryExecutor(connection, new CatalogInfo(connection.getCatalog()), new CatalogSource(connection),
            new Hashtable<>(), connection.getCatalog(), null);
        // A new InformationSchema serves as the resolver, so the specs in COLUMNS back this
        // query's columns.
        executor.setResolver(new InformationSchema());
        try {
            return executor.executeSystemQuery(executor.createStatement(new SqlInfo(query)), new QueryOptions(), 0);
        } catch (Exception e) {
            // The catch takes every Exception, unchecked ones included, and rethrows it through
            // ErrorFactory.wrap as a ContextException.
            throw ErrorFactory.wrap(e);
        }
    }
}
