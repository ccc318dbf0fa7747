package NordeLio;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

/**
 * Lists the worksheets of one workbook (the request's url) and makes a TableInfo of each: the
 * workbook's name without its extension, the sheet's name and its id as a URL path segment. A
 * failure that IgnoreWorksheetsErrors allows leaves the workbook without tables.
 */
public class SheetFetch implements StatementConfigurer {
    private final RequestContext context;
    private final ExcelRowData request;
    private final ExcelRowData workbook;
    private final String idTag;
    private final String index;
    private final String tenantId;
    private final String driveId;
    /**
     * Empty until configure runs, and still empty after a failure that is allowed.
     */
    private final Vector<TableInfo> tables = new Vector<>();

    public SheetFetch(RequestContext context, ExcelRowData request, ExcelRowData workbook, String idTag, String index,
            String tenantId, String driveId) {
        this.context = context;
        this.request = request;
        this.workbook = workbook;
        this.idTag = idTag;
        this.index = index;
        this.tenantId = tenantId;
        this.driveId = driveId;
    }

    @Override
    public String getName() {
        return workbook.get("name");
    }

    /** Runs the listing on the context given at construction. */
    @Override
    public void configure(RequestContext command) throws Exception {
        QueryRunner runner = new QueryRunner(new ListingQuery(new ExcelTableQuery(), context, request));
        runner.run();
        List<ContextException> errors = runner.errors();
        if (!errors.isEmpty()) {
            ContextException e = errors.get(0);
            // Only the first error is looked at. A retryable one returns with no tables, and any
            // other is thrown. The error's source is read as an int, with 0 as the default.
            if (SchemaBuilderBase.isRetryableError(e.getMessage(), Strings.toInt(e.getSource(), 0), request)) {
                return;
            }
            throw e;
        }
        String name = getName();
        // Cuts at the last dot unless that dot is the first character. "Budget.v2.xlsx" gives
        // "Budget.v2", while ".data" stays whole.
        String fileName = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        for (ExcelRowData sheet : runner.results()) {
            // The sheet id is URL-encoded in UTF-8 so it can serve as a path segment. URLEncoder
            // also turns a space into +.
            TableInfo table = new TableInfo(null, workbook.get(idTag), fileName, sheet.get("name"),
                URLEncoder.encode(sheet.get("id"), StandardCharsets.UTF_8), "", false);
            table.driveId = driveId;
            table.tenantId = tenantId;
            tables.add(table);
        }
    }

    public String index() {
        return index;
    }

    public Vector<TableInfo> tables() {
        return tables;
    }
}
