package NordeLio;

/**
 * One listing query: the op that sends it, the context it runs in and its request (url, repeat
 * paths, ...).
 */
public class ListingQuery {
    private final RequestSource op;
    private final RequestContext context;
    private final ExcelRowData request;

    public ListingQuery(RequestSource op, RequestContext context, ExcelRowData request) {
        this.op = op;
        this.context = context;
        this.request = request;
    }

    /** The rows of one page: the request sent to url. */
    ExcelRowData[] page(String url) throws ContextException {
        // The copy keeps the base request's url for the next pages, as each page sends its own
        // url.
        ExcelRowData in = request.copy();
        in.set("url", url);
        return context.execute(op, in);
    }

    String url() {
        // The url of the first page, as the request holds it.
        return request.get("url");
    }
}
