/*
 * Reads SharePoint sites page by page. process builds a GET request to the service's site search,
 * or to the stored rows@next link. It names the repeated element and one path per COLUMNS entry,
 * then runs ExcelTableQuery with this object as the row consumer. processRow copies each result's
 * columns into connectionContext and commits one row. It also hands the first nextLink it sees to
 * the page provider that process fetched, so process must run before any rows arrive.
 */
package NordeLio;

/**
 * excelonlineadoSharepointSites (SharePointSites): one row per site that the service's site search
 * finds, following the nextLink pages.
 */
public class SharePointSitesHandler extends SchemaBuilderBase implements RequestSource, RowConsumer {
    /** Answer paths under each site and the columns they fill. */
    private static final String[][] COLUMNS = {
        {"id", "Id"}, {"sharepointIds/siteId", "SiteId"}, {"sharepointIds/webId", "WebId"}, {"name", "SiteName"},
        {"displayName", "Title"}, {"description", "Description"}, {"createdDateTime", "CreatedDateTime"},
        {"lastModifiedDateTime", "LastModifiedDateTime"}, {"webUrl", "SPWebUrl"}, {"sharepointIds/siteUrl", "Path"},
    };

    private ValueMarker pageProvider;
    private boolean firstPage = true;

    @Override
    public void process(RequestContext context) throws ContextException {
        initialize(context);
        pageProvider = (ValueMarker) context.getAttribute("pageprovider");
        if (pageProvider instanceof PagingProvider) {
            ((PagingProvider) pageProvider).setEnabled(true);
        }
        String next = requestParams.get("rows@next");
        // A non-empty rows@next resumes at that page's link; otherwise the search starts from its
        // first page with "*".
        requestParams.set("url", Strings.isEmpty(next) ? GraphEndpoint.BASE_URL + "sites?search=*" : next);
        requestParams.set("requesttype", "GET");
        requestParams.set("repeatelementxpath", "/json/value/");
        for (String[] c : COLUMNS) {
            requestParams.add("elementpath", "/json/value/" + c[0]);
            requestParams.add("elementname", c[1]);
        }
        context.execute(new ExcelTableQuery(), requestParams, this);
    }

    @Override
    public void processRow(ExcelRowData row) throws ContextException {
        // Because of firstPage, only the first non-empty nextLink gets marked, and later rows skip
        // this step.
        if (firstPage && !Strings.isEmpty(row.get("nextLink"))) {
            pageProvider.mark(row.get("nextLink"));
            firstPage = false;
        }
        for (String[] c : COLUMNS) {
            connectionContext.set(c[1], row.get(c[1]));
        }
        connectionContext.commitRow();
    }

    @Override
    public String getDescription() {
        return null;
    }
}
