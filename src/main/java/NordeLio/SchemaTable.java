package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A system table of INFORMATION_SCHEMA, answered in memory from the driver's metadata: its columns
 * and the rows that rows() gives by column name. After setQuery and prepare, the equalities of the
 * query's WHERE on its columns narrow what it reads; the engine applies the whole query afterwards.
 */
abstract class SchemaTable {
    protected final CatalogSource source;
    private final TableColumn[] fields;
    /**
     * Maps a column name to its required value and is filled by prepare. A later equality on the
     * same column overwrites an earlier one.
     */
    private final MapTable filters = new MapTable();
    private Query query;
    protected String catalog;

    SchemaTable(CatalogSource source, TableColumn[] fields) {
        this.source = source;
        this.fields = fields;
    }

    void setQuery(Query query) {
        this.query = query;
    }

    /** Reads the column = value equalities of the query's WHERE. */
    void prepare() throws ContextException {
        // setQuery must come first, because query is null until then.
        for (Expression e : query.getSelect().getFilters()) {
            // Only column = literal, with the column on the left, is taken. Other forms such as
            // 'a' = col, < or LIKE are left to the engine, so this only narrows the read.
            if (e instanceof Comparison && "=".equals(((Comparison) e).getOperator()) && ((Comparison) e).getLeft() instanceof ColumnRef
                    && ((Comparison) e).getRight() instanceof Literal) {
                filters.put(((Comparison) e).getLeft().getName(), QueryCommand.text(((Comparison) e).getRight()));
            }
        }
    }

    /** The value the WHERE requires of a column, as a pattern that matches it; null for any. */
    protected String filter(String column) {
        return (String) filters.get(column);
    }

    /** Lists the objects of that catalog only (null: of every catalog). */
    void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    /** Whether the objects of that catalog are listed. */
    protected boolean listed(Object catalogName) {
        // A null catalog lists every catalog. The match ignores case and expects the name to be a
        // String.
        return catalog == null || catalog.equalsIgnoreCase((String) catalogName);
    }

    /** The schema of the table's own name is INFORMATION_SCHEMA: it selects no data. */
    void setSchema(String schema) {
    }

    /** The tables log nothing themselves; the executor logs each query. */
    void setLogger(Logger logger) {
    }

    void setSourceName(String name) {
    }

    /** The rows, by column name; a column a row lacks is null. */
    abstract List<MapTable> rows() throws Exception;

    ResultData execute() throws Exception {
        List<Object[]> rows = new ArrayList<>();
        for (MapTable row : rows()) {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < values.length; i++) {
                // Row entries not among fields are dropped. A field missing from the row becomes
                // null.
                values[i] = row.get(fields[i].getName());
            }
            rows.add(values);
        }
        return new ResultData(fields, rows, -1);
    }

    /** A row of name, value pairs. */
    static MapTable row(Object... pairs) {
        MapTable row = new MapTable();
        // pairs alternate name and value. An odd count throws on the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }
}
