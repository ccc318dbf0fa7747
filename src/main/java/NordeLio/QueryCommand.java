package NordeLio;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Runs one statement on the driver's connection. SELECT reads each FROM item through its script
 * (a view or sys_* table by its own, with the WHERE's equalities on its inputs as inputs; a sheet
 * table by SYS_DATA's GET with the Table input) and applies the rest itself: WHERE, joins, the
 * select list, ORDER BY and LIMIT/OFFSET. INSERT, UPDATE and DELETE run SYS_DATA's POST, MERGE and
 * DELETE with the assigned values as inputs; EXEC runs a StoredProcedureCall. An INFORMATION_SCHEMA
 * table is read through InformationSchema.
 */
public class QueryCommand {
    private ExcelConnection connection;
    private Query query;
    private QueryResult result;

    public void setConnection(ConnectionContext connection) {
        // The connection must be an ExcelConnection, or this cast throws.
        this.connection = (ExcelConnection) connection;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    /** Mode 1, a normal query, is the only mode. */
    public void setMode(int mode) {
    }

    public QueryResult getResult() {
        return result;
    }

    public void run() throws Exception {
        StatementType type = query.getStatementType();
        if (type == StatementType.SELECT) {
            result = select(query.getSelect());
        } else if (type == StatementType.EXEC) {
            ProcedureCall call = new StoredProcedureCall(connection);
            call.setRequest(new QueryRequest(query, 1));
            result = call.execute(0);
        } else if (type == StatementType.INSERT || type == StatementType.UPDATE || type == StatementType.DELETE) {
            // INSERT, UPDATE and DELETE map to SYS_DATA's POST, MERGE and DELETE methods.
            result = write(type == StatementType.INSERT ? "POST" : type == StatementType.UPDATE ? "MERGE" : "DELETE");
        } else {
            throw ErrorFactory.create("SQL", "The statement [{0}] is not supported.", query.getSql());
        }
    }

    /** A value expression (or a column's assigned value) as text for a script input. */
    static String text(Expression e) throws ContextException {
        // Evaluated in a context without a row.
        return ScalarFunction.converter.asString(new EvalContext(null).evaluate(e), null);
    }

    /** The update count is one per row the script pushed, or a pushed row's AffectedCount. */
    private QueryResult write(String method) throws ContextException {
        ExcelRowData inputs = new ExcelRowData();
        inputs.set("Table", query.getTableName());
        for (Expression c : query.getColumns()) {
            inputs.set(c.getName(), text(c));
        }
        int count = 0;
        for (ExcelRowData row : ScriptEngine.select(connection, "SYS_DATA.RSD", method, inputs, query)) {
            // A pushed row without AffectedCount counts as one changed row.
            count += Strings.toInt(row.get("AffectedCount"), 1);
        }
        // No columns and no rows; only the update count is returned.
        return new ResultData(new TableColumn[0], new ArrayList<>(), count);
    }

    /** Rows of a FROM item: per column its table's label (alias or name) and the column. */
    private static final class Rows {
        final List<String> labels = new ArrayList<>();
        final List<TableColumn> columns = new ArrayList<>();
        final List<Object[]> rows = new ArrayList<>();

        Rows(String label, TableColumn[] columns) {
            for (TableColumn c : columns) {
                labels.add(label);
                this.columns.add(c);
            }
        }

        /** A row by name: label.column, and column for the first column of that name. */
        MapTable map(Object[] row) {
            MapTable m = new MapTable();
            for (int i = 0; i < row.length; i++) {
                if (labels.get(i) != null) {
                    // The label.column key is only made for a labelled column.
                    m.put(labels.get(i) + "." + columns.get(i).getName(), row[i]);
                }
                // putIfAbsent keeps the first column of a name, so for a(id) joined to b(id), "id"
                // reads a.id.
                m.putIfAbsent(columns.get(i).getName(), row[i]);
            }
            return m;
        }
    }

    private ResultData select(SelectQuery s) throws ContextException {
        NodeList<Expression> filters = s.getFilters();
        // A single row with no columns, so cross-joining the first FROM item yields exactly its
        // rows; with no rows the product would be empty.
        Rows from = new Rows(null, new TableColumn[0]);
        from.rows.add(new Object[0]);
        for (TableReference t : s.getTables()) {
            // Only a lone table gets the SELECT and its filters pushed to its script; with several
            // tables each is read whole.
            from = join(from, s.getTables().size() == 1 ? item(t, s, filters) : item(t, null, null), null, JoinType.CROSS);
        }
        // source may have removed filters it turned into inputs, so this WHERE is what is left to
        // check here.
        Expression where = LogicalExpression.and(filters);
        EvalContext eval = new EvalContext(null);
        List<TableColumn> columns = new ArrayList<>();
        for (Expression e : s.getColumns()) {
            // A first pass with no row builds the output columns only.
            project(e, from, null, null, null, columns);
        }
        List<Object[]> out = new ArrayList<>();
        List<Object[]> keys = new ArrayList<>();
        for (Object[] row : from.rows) {
            eval.setRow(from.map(row));
            if (where != null && !eval.test(where)) {
                continue;
            }
            List<Object> values = new ArrayList<>();
            for (Expression e : s.getColumns()) {
                project(e, from, row, eval, values, null);
            }
            out.add(values.toArray());
            // Keys are taken while this row is still the context row.
            keys.add(sortKeys(s, columns, out.get(out.size() - 1), eval));
        }
        Integer[] order = new Integer[out.size()];
        // Indexes are sorted so rows and keys stay paired; the sort is stable, so equal keys, or
        // no ORDER BY at all, keep the read order.
        Arrays.setAll(order, i -> i);
        Arrays.sort(order, Comparator.comparing(i -> keys.get(i), (a, b) -> compare(s.getOrderBy(), a, b)));
        // OFFSET is clamped to 0..size; a negative LIMIT means no limit. With 10 rows, OFFSET 8
        // and LIMIT 5 return rows 8 and 9.
        int first = Math.min(Math.max(s.getOffset(), 0), out.size());
        int last = s.getLimit() >= 0 ? Math.min(out.size(), first + s.getLimit()) : out.size();
        List<Object[]> rows = new ArrayList<>();
        for (int i = first; i < last; i++) {
            rows.add(out.get(order[i]));
        }
        for (int c = 0; c < columns.size(); c++) {
            // Typed after paging, so a Types.OTHER column takes its type from the returned rows
            // only.
            columns.set(c, typed(columns.get(c), c, rows));
        }
        // -1 marks a query rather than an update count.
        return new ResultData(columns.toArray(new TableColumn[0]), rows, -1);
    }

    /**
     * Adds the values of a select item for the row, or its columns: * and t.* give the columns of
     * the FROM items, a column keeps its type, any other expression takes its type from its values
     * (Types.OTHER until then).
     */
    private static void project(Expression e, Rows from, Object[] row, EvalContext eval, List<Object> values,
            List<TableColumn> columns) throws ContextException {
        if (e instanceof AllColumns) {
            for (int i = 0; i < from.columns.size(); i++) {
                // t.* matches the label ignoring case; an unlabelled column matches only a bare *.
                if (e.getQualifier() == null || e.getQualifier().equalsIgnoreCase(from.labels.get(i))) {
                    if (columns != null) {
                        columns.add(from.columns.get(i));
                    }
                    if (values != null) {
                        values.add(row[i]);
                    }
                }
            }
            return;
        }
        if (columns != null) {
            int type = Types.OTHER;
            // Only a plain column reference takes a type from the FROM columns, from the first
            // that matches.
            for (int i = 0; i < from.columns.size() && e instanceof ColumnRef; i++) {
                if (from.columns.get(i).getName().equalsIgnoreCase(e.getName())
                        && (e.getQualifier() == null || e.getQualifier().equalsIgnoreCase(from.labels.get(i)))) {
                    type = from.columns.get(i).getDataType();
                    break;
                }
            }
            columns.add(new TableColumn(e.getLabel(), type));
        }
        if (values != null) {
            Object v = eval.evaluate(e);
            // DateTimeValue becomes a java.sql.Timestamp, which is a java.util.Date, so typed
            // makes it TIMESTAMP.
            values.add(v instanceof DateTimeValue ? new Timestamp(((DateTimeValue) v).getTime()) : v);
        }
    }

    /** A column of Types.OTHER typed by its first value. */
    private static TableColumn typed(TableColumn column, int index, List<Object[]> rows) {
        if (column.getDataType() != Types.OTHER) {
            return column;
        }
        Object v = null;
        // The first non-null value decides; a column of only NULLs becomes VARCHAR.
        for (int i = 0; i < rows.size() && v == null; i++) {
            v = rows.get(i)[index];
        }
        // Integer and Long are tested before Number; any other number is DOUBLE.
        int type = v instanceof Integer ? Types.INTEGER : v instanceof Long ? Types.BIGINT : v instanceof Number ? Types.DOUBLE
            : v instanceof Boolean ? Types.BOOLEAN : v instanceof java.util.Date ? Types.TIMESTAMP : Types.VARCHAR;
        return new TableColumn(column.getName(), type);
    }

    /**
     * The ORDER BY values of a row: a number is a position in the select list, a plain name an
     * output column of that name, else the expression over the row.
     */
    private static Object[] sortKeys(SelectQuery s, List<TableColumn> columns, Object[] out, EvalContext eval) throws ContextException {
        Object[] keys = new Object[s.getOrderBy().size()];
        for (int k = 0; k < keys.length; k++) {
            Expression e = s.getOrderBy().get(k).expression;
            int at = -1;
            if (e instanceof Literal && e.getValue() != null && e.getValue().value instanceof Number) {
                // ORDER BY 2 reads index 1 of the output row; a position outside the select list
                // throws.
                at = ((Number) e.getValue().value).intValue() - 1;
                if (at < 0 || at >= out.length) {
                    throw ErrorFactory.create("SQL", "The ORDER BY position {0} is not in the select list.", at + 1);
                }
            }
            // The loop ends at the first output column of that name, since at is then no longer
            // negative.
            for (int c = 0; c < columns.size() && at < 0 && e instanceof ColumnRef && e.getQualifier() == null; c++) {
                at = columns.get(c).getName().equalsIgnoreCase(e.getName()) ? c : -1;
            }
            // Anything else is evaluated over the current row.
            keys[k] = at >= 0 ? out[at] : eval.evaluate(e);
        }
        return keys;
    }

    /** Orders by the keys; NULL comes first in ascending order. */
    private static int compare(List<OrderByItem> orderBy, Object[] a, Object[] b) {
        for (int k = 0; k < a.length; k++) {
            // NULL sorts below every value: first in ascending order, last in descending order.
            int d = a[k] == null ? (b[k] == null ? 0 : -1) : b[k] == null ? 1 : EvalContext.compare(a[k], b[k]);
            if (d != 0) {
                return orderBy.get(k).getSortOrder() == SortOrder.Desc ? -d : d;
            }
        }
        return 0;
    }

    /** The rows of a FROM item: a join, a derived table, or a table (see source). */
    private Rows item(TableReference t, SelectQuery s, NodeList<Expression> filters) throws ContextException {
        if (t.joinType != null) {
            // Both sides of a join are read whole, with no pushed filters.
            return join(item(t.left, null, null), item(t.right, null, null), t.condition, t.joinType);
        }
        if (t.isDerived()) {
            ResultData r = select(t.getSubquery());
            Rows rows = new Rows(t.getAlias(), r.getColumns());
            rows.rows.addAll(r.getRows());
            return rows;
        }
        return source(t, s, filters);
    }

    /**
     * Pairs the rows of two FROM items on the condition (a natural join on the columns of the same
     * name); an outer join keeps the rows of its outer side(s) that pair with none, with NULLs.
     */
    private static Rows join(Rows left, Rows right, Expression on, JoinType type) throws ContextException {
        Rows out = new Rows(null, new TableColumn[0]);
        out.labels.addAll(left.labels);
        out.labels.addAll(right.labels);
        out.columns.addAll(left.columns);
        out.columns.addAll(right.columns);
        // Marks right rows that paired with any left row, for the unpaired rows of RIGHT and FULL.
        boolean[] paired = new boolean[right.rows.size()];
        for (Object[] l : left.rows) {
            boolean matched = false;
            for (int j = 0; j < right.rows.size(); j++) {
                Object[] row = concat(l, right.rows.get(j));
                // NATURAL ignores the condition; a null condition, as in a cross join, pairs every
                // row.
                if (type == JoinType.NATURAL ? natural(left, right, l, right.rows.get(j)) : on == null || new EvalContext(out.map(row)).test(on)) {
                    out.rows.add(row);
                    matched = paired[j] = true;
                }
            }
            if (!matched && (type == JoinType.LEFT || type == JoinType.FULL)) {
                // The unpaired left row is padded with one NULL per right column.
                out.rows.add(concat(l, new Object[right.columns.size()]));
            }
        }
        for (int j = 0; j < paired.length && (type == JoinType.RIGHT || type == JoinType.FULL); j++) {
            if (!paired[j]) {
                out.rows.add(concat(new Object[left.columns.size()], right.rows.get(j)));
            }
        }
        return out;
    }

    private static boolean natural(Rows left, Rows right, Object[] l, Object[] r) {
        for (int i = 0; i < l.length; i++) {
            for (int j = 0; j < r.length; j++) {
                // Every pair of same-named columns must be non-null and equal; with no shared
                // names every row pairs.
                if (left.columns.get(i).getName().equalsIgnoreCase(right.columns.get(j).getName())
                        && (l[i] == null || r[j] == null || EvalContext.compare(l[i], r[j]) != 0)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Object[] concat(Object[] a, Object[] b) {
        Object[] row = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, row, a.length, b.length);
        return row;
    }

    /**
     * The rows of a named table, read by its script. For the only table of a SELECT (s), the script
     * gets that SELECT, and the equalities of its WHERE (filters) on the script's inputs and
     * mirrored columns become inputs; those on inputs that are no columns leave filters.
     */
    private Rows source(TableReference t, SelectQuery s, NodeList<Expression> filters) throws ContextException {
        String name = t.getName();
        // The sys_ prefix is matched ignoring case.
        boolean system = name.toLowerCase().startsWith("sys_");
        ExcelRowData inputs = new ExcelRowData();
        TableColumn[] columns;
        List<Object[]> values = new ArrayList<>();
        if (Strings.equalsIgnoreCase(t.getSchema(), "INFORMATION_SCHEMA")) {
            ResultData r = InformationSchema.select(connection, sourceQuery(t, s));
            columns = r.getColumns();
            values = r.getRows();
        } else if (system || SchemaRegistry.getDefault().hasSchema(name + ".RSD")) {
            ScriptEngine script = ScriptEngine.forName(name + ".RSD");
            ColumnList declared = new ColumnList(script.getColumns());
            List<TableColumn> pushable = new ArrayList<>();
            // Script inputs accept pushed equalities, as VARCHAR.
            for (String input : script.getNames("input")) {
                pushable.add(new TableColumn(input, Types.VARCHAR));
            }
            for (TableColumn c : declared.getColumns()) {
                // Declared columns with other:mirrortooutput set to true also accept them.
                if (Strings.toBoolean(c.getAttribute("other:mirrortooutput"), false)) {
                    pushable.add(c);
                }
            }
            for (Iterator<Expression> it = filters == null ? null : filters.iterator(); it != null && it.hasNext();) {
                Expression f = it.next();
                if (f instanceof Comparison && "=".equals(((Comparison) f).getOperator())) {
                    Comparison c = (Comparison) f;
                    OperandInfo column = new DefaultOperandInfo();
                    OperandInfo value = new DefaultOperandInfo();
                    // The value side is the left operand when the right one is a column reference,
                    // else the right.
                    Expression valueSide = c.getRight() instanceof ColumnRef ? c.getLeft() : c.getRight();
                    if (QueryAnalyzer.resolveOperands(c, column, value, new ColumnList(pushable.toArray(new TableColumn[0])), valueSide, null)) {
                        // An "=" comparison carries one value.
                        inputs.set(column.getColumn().getName(), value.getValue());
                        // An input that is no declared column cannot be checked against the rows,
                        // so its filter is dropped; a declared column's filter stays and is
                        // checked again here.
                        if (declared.find(column.getColumn().getName()) == null) {
                            it.remove();
                        }
                    }
                }
            }
            // A sys_ table's script gets no statement.
            ResultData r = ScriptEngine.selectTable(connection, name, inputs, system ? null : sourceQuery(t, s));
            columns = r.getColumns();
            values = r.getRows();
        } else {
            RequestContext context = new RequestContext(new ExcelRowData(), row -> { });
            context.setAttribute("connection", connection);
            columns = TableLoader.loadColumns(context, t.getCatalog(), t.getSchema(), name).getColumns();
            inputs.set("Table", name);
            for (ExcelRowData row : ScriptEngine.select(connection, "SYS_DATA.RSD", "GET", inputs, sourceQuery(t, s))) {
                Object[] v = new Object[columns.length];
                for (int i = 0; i < v.length; i++) {
                    // Script values are converted to the columns' declared types.
                    v[i] = ScriptEngine.typed(row.get(columns[i].getName()), columns[i].getDataType());
                }
                values.add(v);
            }
        }
        Rows rows = new Rows(t.label(), columns);
        rows.rows.addAll(values);
        return rows;
    }

    /**
     * The statement a table's script sees: the SELECT of which it is the only table, its LIMIT as
     * the count of leading rows wanted (with the OFFSET, none with ORDER BY) and no OFFSET; else
     * SELECT * of the table.
     */
    private static Query sourceQuery(TableReference t, SelectQuery s) {
        SelectQuery q = new SelectQuery();
        q.getTables().add(t);
        if (s == null) {
            q.getColumns().add(new AllColumns(null));
        } else {
            q.setColumns(s.getColumns());
            q.where = s.where;
            // LIMIT 10 OFFSET 5 asks the script for 15 rows, as OFFSET is applied here; with ORDER
            // BY, or no LIMIT, the script gets -1 since every row is needed.
            q.limit = s.getOrderBy().isEmpty() && s.limit >= 0 ? s.limit + Math.max(s.offset, 0) : -1;
        }
        return new Query(q.toSql(), q, StatementType.SELECT, new ArrayList<Literal>());
    }
}
