package NordeLio;

import java.io.StringReader;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Runs one table or procedure script of SchemaRegistry (rsb: or api: elements): rsb:info declares
 * the columns, inputs and outputs; rsb:set sets an attribute of the input (_input.name or name);
 * rsb:script method= runs for that method only; rsb:call op= runs an op and, per row (bound to its
 * output=/out= name), its children; rsb:push sends an item, the call's row, or the rows of op= to
 * the output. Values may hold [name] and [name | formatter(args) | ...] expressions.
 */
public class ScriptEngine {
    /** The formatters of value expressions, by name. */
    private static final Map<String, Supplier<ValueResolver2>> FORMATTERS = new HashMap<>();
    /** The op names of the scripts and the classes that serve them. */
    private static final Map<String, Supplier<RequestSource>> OPS = new HashMap<>();

    static {
        FORMATTERS.put("abs", AbsFunction::new);
        FORMATTERS.put("acos", AcosFunction::new);
        FORMATTERS.put("atan", AtanFunction::new);
        FORMATTERS.put("convert", ConvertFunction::new);
        FORMATTERS.put("dateadd", DateAddFunction::new);
        FORMATTERS.put("defaultvalue", DefaultValueFunction::new);
        FORMATTERS.put("htmlspan", HtmlSpanFunction::new);
        FORMATTERS.put("increment", IncrementFunction::new);
        FORMATTERS.put("istrue", IsTrueFunction::new);
        FORMATTERS.put("propercase", ProperCaseFunction::new);
        FORMATTERS.put("string", StringPassThrough::new);
        FORMATTERS.put("tabtospace", TabToSpaceFunction::new);
        FORMATTERS.put("todatetime", ToDateTimeFunction::new);

        OPS.put("excelonlineadolistresources", DriveListingHandler::new);
        OPS.put("excelonlineadolisttables", ExcelOnlineTableSource::new);
        OPS.put("excelonlineadolistcolumns", ExcelTableReader::new);
        OPS.put("excelonlineadoselect", ExcelRangeReader::new);
        OPS.put("excelonlineadoinsert", RowInsertOperation::new);
        OPS.put("excelonlineadoupdate", RowUpdateOperation::new);
        OPS.put("excelonlineadodelete", DeleteStatement::new);
        OPS.put("excelonlineadotestconnection", TestConnectionHandler::new);
        OPS.put("excelonlineadosharepointsites", SharePointSitesHandler::new);
        OPS.put("excelonlineadoexecuteoperation", ExecuteOperationHandler::new);
        OPS.put("corecreateschema", CreateSchemaHandler::new);
        OPS.put("coreclearmetadatacache", ClearCacheHandler::new);
        OPS.put("coreinstalllicense", InstallLicenseHandler::new);
        OPS.put("corelistindexes", ListIndexesHandler::new);
    }

    private final Element root;
    private RequestContext context;
    private String method;

    public ScriptEngine(String script) throws ContextException {
        try {
            // The factory is not namespace-aware, so elements keep prefixed tag names such as
            // rsb:set; localName strips the prefix.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(script))).getDocumentElement();
        } catch (Exception e) {
            throw new ContextException("rsb:script", "The script could not be read: " + Strings.errorMessage(e), e);
        }
    }

    /** The script of a table (NAME.RSD) or procedure (NAME.RSB), or an error naming it. */
    public static ScriptEngine forName(String fileName) throws ContextException {
        String script = SchemaRegistry.getDefault().getSchema(fileName);
        if (script == null) {
            throw ErrorFactory.create("rsb:script", "[{0}] is not a table or procedure.", fileName);
        }
        return new ScriptEngine(script);
    }

    /** The op that serves an op name. */
    public static RequestSource createOp(String name) throws ContextException {
        // Op names match in any case, because the keys are lower case.
        Supplier<RequestSource> op = OPS.get(name.toLowerCase());
        if (op == null) {
            throw ErrorFactory.create("rsb:call", "The operation [{0}] is not available.", name);
        }
        return op.get();
    }

    /**
     * Runs a script (NAME.RSD or NAME.RSB) for a method with the connection's properties and the
     * inputs as its input, and the parsed statement as the ops' query; while an op marks a next
     * page, runs it again with that token as rows@next. Returns the rows the script pushed.
     */
    public static List<ExcelRowData> select(ExcelConnection connection, String fileName, String method,
            ExcelRowData inputs, Object query) throws ContextException {
        return select(connection, fileName, method, inputs, query, new PagingProvider());
    }

    /** select with a page provider: a PageCursor makes a sheet table's SELECT read each page with its own request. */
    public static List<ExcelRowData> select(ExcelConnection connection, String fileName, String method,
            ExcelRowData inputs, Object query, PagingProvider pager) throws ContextException {
        ScriptEngine script = forName(fileName);
        // One state store is shared by all pages of this select.
        StateStore state = new StateStore();
        List<ExcelRowData> rows = new ArrayList<>();
        // The first page is requested with an empty token. Only a null token from the pager ends
        // the loop.
        String next = "";
        do {
            // Each page gets a fresh input, so rsb:set changes made on one page do not carry over
            // to the next.
            ExcelRowData input = new ExcelRowData();
            TableLoader.applyConnectionProperties(input, connection);
            Strings.copyItems(inputs, input, false);
            input.set("rows@next", next);
            // Every row pushed on every page goes to the same list, in push order.
            RequestContext context = new RequestContext(input, rows::add);
            context.setAttribute("connection", connection);
            context.setAttribute("query", query);
            context.setAttribute("pageprovider", pager);
            context.setAttribute("statestore", state);
            script.run(context, method);
            // takeNext must return null after the last page, or the loop never ends.
            next = pager.takeNext();
        } while (next != null);
        return rows;
    }

    /**
     * SELECT from a view or system table: the columns its script declares, and one typed row per
     * row of its GET; a column takes the row's value of its name, else of Base+name (the schema
     * rows' BaseCatalogName, BaseSchemaName). An empty column flagged other:mirrortooutput takes
     * its value from the inputs (the WHERE equality filters).
     */
    public static ResultData selectTable(ExcelConnection connection, String table, ExcelRowData inputs, Object query) throws ContextException {
        TableColumn[] columns = forName(table + ".RSD").getColumns();
        List<Object[]> values = new ArrayList<>();
        for (ExcelRowData row : select(connection, table + ".RSD", "GET", inputs, query)) {
            Object[] v = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // The row's own value wins; Base+name is the fallback, so CatalogName falls back
                // to BaseCatalogName.
                String text = Strings.ifEmpty(row.get(columns[i].getName()), row.get("Base" + columns[i].getName()));
                // mirrortooutput counts as false when the attribute is absent.
                if (Strings.isEmpty(text) && Strings.toBoolean(columns[i].getAttribute("other:mirrortooutput"), false)) {
                    text = inputs.get(columns[i].getName());
                }
                v[i] = typed(text, columns[i].getDataType());
            }
            values.add(v);
        }
        return new ResultData(columns, values, -1);
    }

    /** EXEC of a procedure (NAME.RSB): its declared outputs as columns, one row per pushed row. */
    public static ResultData callProcedure(ExcelConnection connection, String procedure, ExcelRowData inputs) throws ContextException {
        List<TableColumn> columns = new ArrayList<>();
        for (String name : forName(procedure + ".RSB").getNames("output")) {
            // Every output is typed VARCHAR, and the values stay the text the rows hold.
            columns.add(new TableColumn(name, Types.VARCHAR));
        }
        List<Object[]> values = new ArrayList<>();
        // No query is passed, so the ops of a procedure see a null query attribute.
        for (ExcelRowData row : select(connection, procedure + ".RSB", null, inputs, null)) {
            values.add(columns.stream().map(c -> row.get(c.getName())).toArray());
        }
        return new ResultData(columns.toArray(new TableColumn[0]), values, -1);
    }

    /**
     * A value as the Java type of its column (a DECIMAL as its cell format shows it, with group
     * separators; a TIME to the second); text that does not convert stays text.
     */
    static Object typed(String text, int type) {
        // Empty text is SQL NULL for every type, VARCHAR included.
        if (Strings.isEmpty(text)) {
            return null;
        }
        try {
            switch (type) {
                case Types.TIMESTAMP: return new Timestamp(DateTimeValue.parse(text).getTime());
                case Types.DATE: return new java.sql.Date(DateTimeValue.parse(text).getTime());
                // Drops a fractional part, so 12:30:45.123 becomes 12:30:45, which Time.valueOf
                // accepts.
                case Types.TIME: return java.sql.Time.valueOf(text.replaceFirst("\\.\\d*$", ""));
                case Types.BIGINT: return Long.valueOf(text);
                case Types.INTEGER: return Integer.valueOf(text);
                case Types.DOUBLE: return Double.valueOf(text);
                // Only commas are removed, so 1,234.50 becomes 1234.50; other group separators
                // fail and stay text.
                case Types.DECIMAL: return new java.math.BigDecimal(text.replace(",", ""));
                // Never fails: anything other than true, in any case, is false.
                case Types.BOOLEAN: return Boolean.valueOf(text);
                default: return text;
            }
        } catch (Exception e) {
            return text;
        }
    }

    /** The columns declared by rsb:info (attr), with their attributes. */
    public TableColumn[] getColumns() {
        List<TableColumn> columns = new ArrayList<>();
        for (Element attr : children(info(), "attr")) {
            // A missing xs:type reads as "", which maps to VARCHAR.
            TableColumn column = new TableColumn(attr.getAttribute("name"), sqlType(attr.getAttribute("xs:type")));
            // Every attribute is copied, name and xs:type included, so flags such as
            // other:mirrortooutput can be read from the column.
            for (int i = 0; i < attr.getAttributes().getLength(); i++) {
                Node a = attr.getAttributes().item(i);
                column.setAttribute(a.getNodeName(), a.getNodeValue());
            }
            columns.add(column);
        }
        return columns.toArray(new TableColumn[0]);
    }

    /** An attribute of rsb:info (title, description, other:ishidden, ...); "" when absent. */
    public String getInfo(String name) {
        return info().getAttribute(name);
    }

    /** The names of the inputs or (kind "output") outputs declared by rsb:info. */
    public List<String> getNames(String kind) {
        List<String> names = new ArrayList<>();
        for (Element e : children(info(), kind)) {
            names.add(e.getAttribute("name"));
        }
        return names;
    }

    /** Runs the script for a method (GET, POST, MERGE, DELETE, or null) on the context's input. */
    public void run(RequestContext context, String method) throws ContextException {
        // context and method are instance fields, so one instance cannot run two scripts at once.
        this.context = context;
        this.method = method;
        Map<String, ExcelRowData> items = new LinkedHashMap<>();
        // _input is always an item; set and name lookups fall back to it.
        items.put("_input", context.getInput());
        runChildren(root, items, null);
    }

    private void runChildren(Element parent, Map<String, ExcelRowData> items, ExcelRowData row) throws ContextException {
        for (Element e : children(parent, null)) {
            run(e, items, row);
        }
    }

    private void run(Element e, Map<String, ExcelRowData> items, ExcelRowData row) throws ContextException {
        ExcelRowData input = items.get("_input");
        switch (localName(e)) {
            case "script":
                // A script without method= runs for every method. The match ignores case.
                if (!e.hasAttribute("method") || Strings.equalsIgnoreCase(e.getAttribute("method"), method)) {
                    runChildren(e, items, row);
                }
                break;
            case "set":
                String attr = e.getAttribute("attr");
                int dot = attr.indexOf('.');
                // The value is evaluated before it is assigned, so it can read the old value of
                // the same attribute.
                String value = evaluate(e.getAttribute("value"), items, row);
                // dot > 0: a leading dot or an unknown item prefix sets the whole name on the
                // input, so x.y with no item x sets input attribute x.y.
                if (dot > 0 && items.containsKey(attr.substring(0, dot))) {
                    items.get(attr.substring(0, dot)).set(attr.substring(dot + 1), value);
                } else {
                    input.set(attr, value);
                }
                break;
            case "call":
                // output= wins over out=. With neither, the row is only the current row, not a
                // named item.
                String out = e.hasAttribute("output") ? e.getAttribute("output") : e.getAttribute("out");
                context.execute(createOp(e.getAttribute("op")), input, r -> {
                    // A copy per row, so names bound inside the call do not reach its siblings.
                    Map<String, ExcelRowData> inner = new LinkedHashMap<>(items);
                    if (!out.isEmpty()) {
                        inner.put(out, r);
                    }
                    runChildren(e, inner, r);
                });
                break;
            case "push":
                if (e.hasAttribute("op")) {
                    // An input= that names no item gives the op a null input.
                    ExcelRowData in = e.hasAttribute("input") ? items.get(e.getAttribute("input")) : input;
                    for (ExcelRowData r : context.execute(createOp(e.getAttribute("op")), in)) {
                        context.emit(r);
                    }
                } else {
                    // Without item= the current call row is pushed. At top level row is null and
                    // nothing is pushed.
                    ExcelRowData item = e.hasAttribute("item") ? items.get(e.getAttribute("item")) : row;
                    if (item != null) {
                        context.emit(item);
                    }
                }
                break;
            // Other elements, rsb:info among them, are skipped when run.
            default:
                break;
        }
    }

    /**
     * Replaces each [name] or [name | formatter(args) | ...] by its value. A plain name must have
     * one value (ValueResolver); a name is read from item.name, the current row, or the input.
     */
    public String evaluate(String text, Map<String, ExcelRowData> items, ExcelRowData row) throws ContextException {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (true) {
            int open = text.indexOf('[', i);
            // A [ with no later ] ends substitution, and the rest is copied as it is.
            int close = open < 0 ? -1 : text.indexOf(']', open);
            if (close < 0) {
                return sb.append(text.substring(i)).toString();
            }
            sb.append(text, i, open);
            // Brackets do not nest. The first ] closes, so [a[b] reads the name a[b.
            String[] parts = text.substring(open + 1, close).split("\\|");
            String[] values = lookup(parts[0].trim(), items, row);
            // Only a bare name goes through ValueResolver. With formatters, the first formatter
            // gets all the values.
            if (parts.length == 1) {
                values = new String[] {new ValueResolver().resolve(values, new String[0])};
            }
            for (int p = 1; p < parts.length; p++) {
                values = new String[] {format(parts[p].trim(), values)};
            }
            // A null result becomes empty text.
            sb.append(values[0] == null ? "" : values[0]);
            i = close + 1;
        }
    }

    private static String[] lookup(String name, Map<String, ExcelRowData> items, ExcelRowData row) {
        int dot = name.indexOf('.');
        if (dot > 0 && items.containsKey(name.substring(0, dot))) {
            return items.get(name.substring(0, dot)).getAll(name.substring(dot + 1));
        }
        // The current row wins over the input only when it has the name. item.name works only when
        // the prefix is a known item.
        return row != null && row.count(name) > 0 ? row.getAll(name) : items.get("_input").getAll(name);
    }

    private static String format(String call, String[] values) throws ContextException {
        int paren = call.indexOf('(');
        // The formatter name ignores case and surrounding spaces.
        String name = (paren < 0 ? call : call.substring(0, paren)).trim().toLowerCase();
        Supplier<ValueResolver2> formatter = FORMATTERS.get(name);
        if (formatter == null) {
            throw ErrorFactory.create("rsb:evaluation", "Unknown formatter [{0}].", name);
        }
        List<String> args = new ArrayList<>();
        if (paren >= 0) {
            // Without a closing ), the rest of the call is the argument list.
            String list = call.substring(paren + 1, call.lastIndexOf(')') > paren ? call.lastIndexOf(')') : call.length());
            StringBuilder arg = new StringBuilder();
            char quote = 0;
            // The appended comma flushes the last argument. Quotes are dropped and keep commas
            // inside, so ('a,b', 2) gives a,b and 2; trim also strips spaces at the ends of quoted
            // text.
            for (char c : (list + ",").toCharArray()) {
                if (quote != 0) {
                    if (c == quote) {
                        quote = 0;
                    } else {
                        arg.append(c);
                    }
                } else if (c == '\'' || c == '"') {
                    quote = c;
                } else if (c == ',') {
                    args.add(arg.toString().trim());
                    arg.setLength(0);
                } else {
                    arg.append(c);
                }
            }
            // formatter() has no arguments, not one empty argument.
            if (args.size() == 1 && args.get(0).isEmpty()) {
                args.clear();
            }
        }
        // A new formatter instance for each use.
        return formatter.get().resolve(values, args.toArray(new String[0]));
    }

    private Element info() {
        List<Element> info = children(root, "info");
        // Without rsb:info, columns, names and info attributes are read from the root.
        return info.isEmpty() ? root : info.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || localName((Element) n).equals(name))) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static String localName(Element e) {
        String name = e.getTagName();
        // indexOf gives -1 when there is no prefix, so the whole name is kept. Case is folded, so
        // rsb:SET and api:set both match set.
        return name.substring(name.indexOf(':') + 1).toLowerCase();
    }

    /** The java.sql.Types code of an xs:type. */
    static int sqlType(String type) {
        // The match ignores case. Unknown or empty types become VARCHAR.
        switch (type.toLowerCase()) {
            case "datetime": return java.sql.Types.TIMESTAMP;
            case "date": return java.sql.Types.DATE;
            case "time": return java.sql.Types.TIME;
            case "long": return java.sql.Types.BIGINT;
            case "int":
            case "integer": return java.sql.Types.INTEGER;
            case "double": return java.sql.Types.DOUBLE;
            case "decimal": return java.sql.Types.DECIMAL;
            case "bool":
            case "boolean": return java.sql.Types.BOOLEAN;
            default: return java.sql.Types.VARCHAR;
        }
    }
}
