package NordeLio;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The driver's metadata, read through the engine: the view scripts, the sheet tables of
 * sys_tables, their columns (TableLoader), the procedure scripts that are not hidden, and the rows
 * of a statement (sys_schemas, sys_indexes). The JDBC metadata and INFORMATION_SCHEMA answer from it.
 */
public class CatalogSource {
    private final ExcelConnection connection;

    public CatalogSource(ExcelConnection connection) {
        this.connection = connection;
    }

    /** Whether a JDBC search pattern (%, _, \\ escapes; null for any) matches the name, ignoring case. */
    public static boolean like(String pattern, Object name) {
        // A null pattern matches everything, even a null name.
        if (pattern == null) {
            return true;
        }
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // A backslash takes the next character literally; a trailing backslash is itself
            // matched literally.
            if (c == '\\' && i + 1 < pattern.length()) {
                re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else {
                // Every other character is quoted, so regex metacharacters in names match only
                // themselves; e.g. "a_c%" matches "ABC1".
                re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
        }
        // The whole name must match. A null name never matches a non-null pattern.
        return name != null && Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE).matcher(name.toString()).matches();
    }

    /** The rows of a statement run through the engine. */
    public List<Object[]> query(String sql, Object... params) throws SQLException {
        try {
            QueryResult r = connection.execute(sql, Arrays.asList(params));
            List<Object[]> rows = new ArrayList<>();
            while (r.next()) {
                Object[] row = new Object[r.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // Result columns are 1-based, while the row array is 0-based.
                    row[i] = r.getObject(i + 1);
                }
                rows.add(row);
            }
            return rows;
        } catch (Exception e) {
            // Every failure, checked or not, becomes an SQLException with state HY000.
            throw new SQLException(Strings.errorMessage(e), "HY000", e);
        }
    }

    /**
     * The scripts of an extension (.RSD, .RSB) that are not system ones (sys_*) nor hidden: catalog,
     * schema (other:schema, else the catalog's name), name (title) and description.
     */
    public List<Object[]> scripts(String extension) throws SQLException {
        List<Object[]> rows = new ArrayList<>();
        try {
            String catalog = connection.getCatalog();
            for (String file : SchemaRegistry.getDefault().getSchemaNames()) {
                ScriptEngine script = ScriptEngine.forName(file);
                // A script is skipped only when other:ishidden reads as true; a missing value
                // counts as false.
                if (file.endsWith(extension) && !file.startsWith("SYS_") && !Strings.toBoolean(script.getInfo("other:ishidden"), false)) {
                    // The schema falls back to the catalog name, and the description falls back to
                    // desc.
                    rows.add(new Object[] {catalog, Strings.ifEmpty(script.getInfo("other:schema"), catalog), script.getInfo("title"),
                        Strings.ifEmpty(script.getInfo("description"), script.getInfo("desc"))});
                }
            }
        } catch (ContextException e) {
            throw new SQLException(e.getMessage(), "HY000", e);
        }
        return rows;
    }

    /**
     * The tables of the types (all for null) that match: catalog, schema, name, type and remarks;
     * the views are the view scripts, the tables the sheet tables of sys_tables.
     */
    public List<Object[]> tables(String catalog, String schemaPattern, String tablePattern, String[] types) throws SQLException {
        List<Object[]> all = new ArrayList<>();
        if (types == null || Strings.contains(types, "VIEW")) {
            for (Object[] v : scripts(".RSD")) {
                // View rows are widened to the same five columns as table rows, with type VIEW.
                all.add(new Object[] {v[0], v[1], v[2], "VIEW", v[3]});
            }
        }
        if (types == null || Strings.contains(types, "TABLE")) {
            for (Object[] t : query("SELECT CatalogName, SchemaName, TableName FROM sys_tables")) {
                // Sheet tables carry no remarks.
                all.add(new Object[] {t[0], t[1], t[2], "TABLE", null});
            }
        }
        // The catalog is an exact, case-insensitive name, not a pattern; null keeps every catalog.
        all.removeIf(t -> !(catalog == null || catalog.equalsIgnoreCase((String) t[0])) || !like(schemaPattern, t[1]) || !like(tablePattern, t[2]));
        return all;
    }

    /** Whether a column is (part of) its table's key. */
    public static boolean isKey(TableColumn c) {
        // Either the key attribute or the IsKey attribute set to true marks a key column.
        return Strings.toBoolean(c.getAttribute("key"), false) || Strings.toBoolean(c.getAttribute("IsKey"), false);
    }

    /** The columns of a table, as the engine reads them. */
    public TableColumn[] columns(Object[] table) throws SQLException {
        // A fresh context whose row callback ignores rows, since only the column list is wanted
        // here.
        RequestContext context = new RequestContext(new ExcelRowData(), row -> { });
        context.setAttribute("connection", connection);
        try {
            // table is a row as tables() returns it: catalog, schema and name in its first three
            // slots.
            return TableLoader.loadColumns(context, (String) table[0], (String) table[1], (String) table[2]).getColumns();
        } catch (ContextException e) {
            throw new SQLException(e.getMessage(), "HY000", e);
        }
    }
}
