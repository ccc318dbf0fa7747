/*
 * Serves the drives, workbooks, worksheets and shared-documents tables from a Graph endpoint, and
 * lists schemas when there is no query. process turns the table, WHERE filter and connection
 * settings into request parameters: a URL, a repeat element path, and element path and name pairs.
 * It then runs an ExcelTableQuery that calls processRow for each returned row. processRow records
 * paging, skips unwanted rows, tracks drive ids, assigns unique schema names and commits each row.
 * The context, session and state store carry that tracking across requests.
 */
package NordeLio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ExcelOnlineSource extends DriveListingHandler implements RowConsumer, RequestSource
{
    private ValueMarker pageProvider;

    /**
     * Built once, from the first row's names; it stays empty for schema calls.
     */
    private Hashtable columnMapping;

    /**
     * Maps each assigned schema name to the last numeric suffix used for it; process replaces it
     * with the map kept in the state store.
     */
    private HashMap<String, Integer> schemaNameCounts = new HashMap<>();

    private boolean firstPage = true;

    private String catalogName;

    private String workbookId;

    private boolean listingWorkbooks = false;

    private boolean listingSharedDocuments = false;

    /**
     * True when the WorkbookId came from the Workbook parameter rather than the WHERE clause, so
     * processRow writes it into every row.
     */
    private boolean workbookFromConnection = false;

    private boolean retrievePersonalDrive = false;

    private boolean usesSharePointSite = false;

    @Override
    public void process(RequestContext context)
        throws ContextException
    {
        initialize(context);
        this.catalogName = Strings.ifEmpty(context.getProperty("CatalogName"), this.connection.getCatalog());

        // A continuation URL from an earlier page, used instead of building a URL.
        String nextLink = this.requestParams.get("rows@next");
        this.pageProvider = ((ValueMarker)context.getAttribute("pageprovider"));
        if ((this.pageProvider instanceof PagingProvider)) {
            ((PagingProvider)this.pageProvider).setEnabled(true);
        }

        // only a SharePoint site is given, without a single drive or user
        boolean siteWithoutDrive = (Strings.isEmpty(this.requestParams.get("Drive"))) && 
            (Strings.isEmpty(this.requestParams.get("user"))) && 
            (!Strings.isEmpty(this.requestParams.get("SharepointURL")));
        this.usesSharePointSite = SchemaBuilderBase.usesSharePointSite(this.connection);
        this.listingWorkbooks = Strings.equalsIgnoreCase(this.lowerTableName, "workbooks");
        this.retrievePersonalDrive = Strings.toBoolean(this.requestParams.get("RetrievePersonalDrive"), false);

        this.workbookId = this.requestParams.get("Workbook");

        // Reuses the drive id list stored in the context when this instance has none, so drives
        // seen by an earlier request are known here.
        if ((this.driveIds.size() == 0) && (context.getAttribute("driveidtracker") != null)) {
            this.driveIds = ((ArrayList)context.getAttribute("driveidtracker"));
        }
        Hashtable filter = new Hashtable();

        // Schema calls keep an empty filter; only real queries parse the WHERE clause.
        if (!this.noQuery) {
            filter = this.whereParser.buildFilter();
        }
        String driveId = null;
        // For workbooks, the personal drive cached in the session decides whether to run. A filter
        // naming that drive returns nothing when the drive is complete and shared listing is off.
        // Shared listing runs only when the filter names the personal drive, and then switches
        // buildUrl to sharedWithMe.
        if (Strings.equalsIgnoreCase(this.lowerTableName, "workbooks"))
        {
            DriveInfo personalDrive = (DriveInfo)this.connection.getSession().get("PersonalDriveId");
            String personalDriveId = "";
            driveId = (String)filter.get("driveid");
            boolean listingShared = Strings.toBoolean(this.requestParams.get("ListingSharedDocuments"), false);
            if (personalDrive != null)
            {
                personalDriveId = personalDrive.getDriveId();
                if ((Strings.equalsIgnoreCase(personalDriveId, driveId)) && (personalDrive.isComplete()) && (!listingShared)) {
                    return;
                }
            }
            if (listingShared)
            {
                if ((Strings.isEmpty(personalDriveId)) || (!Strings.equalsIgnoreCase(personalDriveId, driveId))) {
                    return;
                }
                this.listingSharedDocuments = true;
            }
        }
        String url = Strings.isEmpty(nextLink) ? buildUrl(this.noQuery, this.lowerTableName, filter, driveId) : nextLink;

        if (this.lowerTableName.equals("worksheets")) {
            // Worksheet URLs carry a {0} placeholder for the workbook item. A workbookid in the
            // WHERE clause wins over the Workbook parameter, and having neither is an error.
            if (filter.containsKey("workbookid")) {
                url = Strings.format(url, new String[] { Strings.asString(filter.get("workbookid")) });
            }
            else {
                if (Strings.isEmpty(this.workbookId)) {
                    throw ErrorFactory.create("500", "[{0}] column is required in the WHERE clause in order to perform this operation", new Object[] { "WorkbookId" });
                }

                url = Strings.format(url, new String[] { this.workbookId });
                this.workbookFromConnection = true;
            }

            // Even with a workbook, a SharePoint site given without Drive or user is rejected
            // because it does not point to one drive.
            if (siteWithoutDrive) {
                throw ErrorFactory.create("500", "Connection properties or query WHERE clause must point to a single drive.", new Object[0]);
            }
        }
        this.requestParams.set("tableName", this.lowerTableName);
        this.requestParams.set("usevectoritem", "true");
        this.requestParams.set("requesttype", "GET");
        this.requestParams.set("url", url);

        boolean listingDrives = Strings.equalsIgnoreCase(this.lowerTableName, "drives");
        // Real queries, except on drives, repeat over the value array, one level deeper at
        // driveItem for workbooks on a SharePoint site.
        if ((!this.noQuery) && (!listingDrives)) {
            if ((Strings.equalsIgnoreCase(this.lowerTableName, "workbooks")) && 
                (this.usesSharePointSite)) {
                this.requestParams.set("repeatElementXPath", "/json/value/driveItem/");
            }
            else {
                this.requestParams.set("repeatElementXPath", "/json/value/");
            }
        }
        else if ((!siteWithoutDrive) && (!filter.containsKey("siteid")) || 
            (this.retrievePersonalDrive) || 
            ((listingDrives) && (filter.containsKey("id")))) {
            // Reached for schema calls and drive listings. By Java precedence, the test holds in
            // three cases: the request neither gives only a site nor filters by siteid, it reads
            // the personal drive, or it lists drives by id. The response is then one drive object,
            // read directly under /json/. Slots 0 to 4 map name, id, driveType, list id and site
            // id to BaseSchemaName, DriveId, DriveType, ListId and SiteId.
            if (!listingDrives) {
                this.requestParams.setAt("elementpath", "/json/name", 0);
                this.requestParams.setAt("elementname", "BaseSchemaName", 0);

                this.requestParams.setAt("elementpath", "/json/id", 1);
                this.requestParams.setAt("elementname", "DriveId", 1);

                this.requestParams.setAt("elementpath", "/json/driveType", 2);
                this.requestParams.setAt("elementname", "DriveType", 2);

                this.requestParams.setAt("elementpath", "/json/list/id", 3);
                this.requestParams.setAt("elementname", "ListId", 3);

                this.requestParams.setAt("elementpath", "/json/list/parentReference/siteId", 4);
                this.requestParams.setAt("elementname", "SiteId", 4);
            }
            this.requestParams.set("repeatElementXPath", "/json/");
        }
        else
        {
            // Otherwise the response is a collection, so the same five fields are read under
            // /json/value/.
            if (!listingDrives) {
                this.requestParams.setAt("elementpath", "/json/value/name", 0);
                this.requestParams.setAt("elementname", "BaseSchemaName", 0);

                this.requestParams.setAt("elementpath", "/json/value/id", 1);
                this.requestParams.setAt("elementname", "DriveId", 1);

                this.requestParams.setAt("elementpath", "/json/value/driveType", 2);
                this.requestParams.setAt("elementname", "DriveType", 2);

                this.requestParams.setAt("elementpath", "/json/value/list/id", 3);
                this.requestParams.setAt("elementname", "ListId", 3);

                this.requestParams.setAt("elementpath", "/json/value/list/parentReference/siteId", 4);
                this.requestParams.setAt("elementname", "SiteId", 4);
            }
            this.requestParams.set("repeatElementXPath", "/json/value/");
        }

        if (!this.noQuery) {
            String repeatPath = this.requestParams.get("repeatElementXPath");
            // A column's other:realname may list several comma-separated paths, each added under
            // the repeat path with the column's name: a realname of a,b adds two pairs for one
            // column.
            for (TableColumn column : this.columns.getColumns())
            {
                String realName = column.getAttribute("other:realname");
                if (!Strings.isEmpty(realName))
                {
                    String[] paths = Strings.split(realName, true, ",");
                    for (String path : paths) {
                        this.requestParams.add("elementpath", repeatPath + path);
                        this.requestParams.add("elementname", column.getName());
                    }

                }
            }
        }
        else {
            this.requestParams.set("isSchemaCall", "true");
        }

        // The names are counted over all requests of the listing (the personal drive comes in a
        // second one), so a name an earlier request took gets a suffix too.
        StateStore stateStore = TableLoader.getStateStore(context);
        // The first request stores its map; every later one adopts the stored map.
        if (TableLoader.getState(stateStore, "schemaNameCounts") == null) {
            TableLoader.putState(stateStore, "schemaNameCounts", this.schemaNameCounts);
        }
        this.schemaNameCounts = (HashMap)TableLoader.getState(stateStore, "schemaNameCounts");
        // Reserving ExcelOnline, the schema of the extra row committed after schema calls, gives a
        // drive of that name a suffix.
        this.schemaNameCounts.put("ExcelOnline", Integer.valueOf(0));
        try {
            this.connectionContext.execute(new ExcelTableQuery(), this.requestParams, this);
        }
        catch (ContextException ex) {
            // Authentication and cancellation errors propagate unchanged. An access-denied error
            // is absorbed, so rows already committed stand, and other errors are rethrown with
            // code 500.
            if (((ex instanceof AuthenticationException)) || ((ex instanceof OperationCancelledException)))
            {
                throw ex;
            }
            String message = Strings.errorMessage(ex);
            if (!Strings.contains(message, "[accessDenied] Access denied", true)) {
                throw new ContextException("500", message);
            }
        }
        // A schema call outside the personal-drive pass ends with one extra row for the
        // ExcelOnline schema. A drive listing whose filter holds pushpersonaldrive ends with an
        // Internal_PersonalDrive row instead.
        if ((this.noQuery) && (!this.retrievePersonalDrive)) {
            this.connectionContext.set("BaseCatalogName", this.catalogName);
            this.connectionContext.set("BaseSchemaName", "ExcelOnline");
            this.connectionContext.commitRow();
        }
        else if ((listingDrives) && (filter.containsKey("pushpersonaldrive"))) {
            this.connectionContext.set("Id", "Internal_PersonalDrive");
            this.connectionContext.commitRow();
        }
    }

    @Override
    public void processRow(ExcelRowData row)
        throws ContextException
    {
        if ((this.firstPage) && (!Strings.isEmpty(row.get("nextLink")))) {
            this.pageProvider.mark(row.get("nextLink"));
            this.firstPage = false;
        }

        if ((this.listingWorkbooks) && (isNotWorkbook(row, this.listingSharedDocuments))) {
            return;
        }
        // In the personal-drive pass, the first drive seen is cached in the session when none is.
        // Rows whose drive id is already in driveIds are skipped, so no drive is listed twice.
        // Other passes add ids to driveIds to make that possible.
        if (this.retrievePersonalDrive)
        {
            if (Strings.equalsIgnoreCase(this.lowerTableName, "Drives"))
            {
                SessionStore session = this.connection.getSession();
                DriveInfo personalDrive = (DriveInfo)session.get("PersonalDriveId");
                if (personalDrive == null) {
                    session.put("PersonalDriveId", new DriveInfo(row.get("id"), this.usesSharePoint));
                }

                if (this.driveIds.contains(row.get("id"))) {
                    return;
                }
            }
            else
            {
                if (this.driveIds.contains(row.get("DriveId"))) {
                    return;
                }
            }
        }
        else if (this.noQuery) {
            this.driveIds.add(row.get("DriveId"));
        }
        else {
            if (Strings.equalsIgnoreCase(this.lowerTableName, "Drives")) {
                this.driveIds.add(row.get("id"));
            }
        }
        // Mapping is built on the first row from its names and the table columns; schema calls
        // leave it empty.
        if (this.columnMapping == null) {
            this.columnMapping = new Hashtable();

            if (!this.noQuery) {
                TableLoader.buildMapping(row.getNames(), this.columns, this.columns.getColumns(), this.columnMapping, "other:mirrortooutput");
            }
        }

        if (this.noQuery) {
            this.connectionContext.set("BaseCatalogName", this.catalogName);

            // Drives without a name default to Drive, and personal drives are always named
            // Personal.
            String schemaName = Strings.ifEmpty(row.get("BaseSchemaName"), "Drive");
            String driveType = Strings.ifEmpty(row.get("DriveType"), "");
            if (Strings.equalsIgnoreCase(driveType, "personal")) {
                schemaName = "Personal";
            }
            // A taken name gets the next free suffix, counting on from the last one stored. With
            // Documents stored at 0, the loop tries Documents_1 and stops. Documents then stores 1
            // and Documents_1 is reserved at 0, so the next Documents becomes Documents_2.
            if ((Strings.equalsIgnoreCase(schemaName, "ExcelOnline")) || (this.schemaNameCounts.containsKey(schemaName)))
            {
                String uniqueSchemaName = schemaName;
                int suffix;
                if (this.schemaNameCounts.containsKey(schemaName))
                    suffix = this.schemaNameCounts.get(schemaName).intValue();
                else {
                    suffix = 0;
                }
                for (; this.schemaNameCounts.containsKey(uniqueSchemaName); uniqueSchemaName = schemaName + "_" + suffix)
                    suffix++;

                this.schemaNameCounts.put(schemaName, Integer.valueOf(suffix));
                if (!Strings.equalsExactly(uniqueSchemaName, schemaName)) {
                    this.schemaNameCounts.put(uniqueSchemaName, Integer.valueOf(0));
                }
                this.connectionContext.set("BaseSchemaName", uniqueSchemaName);
            }
            else if (Strings.isEmpty(this.connectionContext.currentRow().get("BaseSchemaName"))) {
                this.schemaNameCounts.put(schemaName, Integer.valueOf(0));
                this.connectionContext.set("BaseSchemaName", schemaName);
            }

        }

        if (this.workbookFromConnection) {
            this.connectionContext.set("WorkbookId", this.workbookId);
        }

        // Personal-drive rows get both flags. Otherwise, a connection that is not app-only and
        // names no Drive or SharepointURL is marked as the user's own drive.
        if (this.retrievePersonalDrive) {
            this.connectionContext.set("IsUsersOneDrive", "True");
            this.connectionContext.set("OnlyListSharedDocs", "True");
        }
        else if ((Strings.isEmpty(this.requestParams.get("Drive"))) && 
            (Strings.isEmpty(this.requestParams.get("SharepointURL"))) && 
            (!this.isAppOnly))
        {
            this.connectionContext.set("IsUsersOneDrive", "True");
        }
        Vector rowValues = row.getValues();
        TableLoader.applyMapping(row.getNames(), rowValues, this.columnMapping);
        // Workbook rows without a DriveId fall back to the user property, then the Drive property.
        if ((Strings.equalsIgnoreCase(this.lowerTableName, "workbooks")) && 
            (Strings.isEmpty(this.connectionContext.currentRow().get("DriveId")))) {
            if (!Strings.isEmpty(this.connection.getProperty("user")))
                this.connectionContext.set("DriveId", this.connection.getProperty("user"));
            else if (!Strings.isEmpty(this.connection.getProperty("Drive"))) {
                this.connectionContext.set("DriveId", this.connection.getProperty("Drive"));
            }
        }

        this.connectionContext.commitRow();
    }

    private String buildUrl(boolean noQuery, String table, Hashtable filter, String driveId)
        throws ContextException
    {
        String url;
        // Real queries start from the drive-scoped URL when they are not a shared listing, not
        // site-filtered and not on Drives or SharedDocuments. All others start from the base URL.
        if ((!noQuery) && (!this.listingSharedDocuments) && (!filter.containsKey("siteid"))
                && (!Strings.contains(new String[] { "Drives", "SharedDocuments" }, this.lowerTableName, true)))
            url = driveUrl(driveId);
        else {
            url = GraphEndpoint.BASE_URL;
        }
        if (supportedObjectTypes().containsKey(table)) {
            String externalQuery = "";
            if (this.showExternalShared) {
                externalQuery = "?allowexternal=true";
            }
            if (table.equals("workbooks")) {
                if (this.listingSharedDocuments) {
                    url = url + "me/drive/sharedWithMe" + externalQuery;
                }
                else if (this.usesSharePointSite) {
                    // On a SharePoint site, an inner query on Drives looks up the drive row. Its
                    // SiteId and ListId give the list-items URL, which is returned directly
                    // without the suffixes below. A missing drive is an error.
                    String drive = Strings.ifEmpty(driveId, this.requestParams.get("Drive"));
                    HashMap props = new HashMap();
                    props.put(Strings.normalizeKey("ShowSharedDocuments"), Strings.valueOf(false));
                    ExcelRowData[] drives = SchemaBuilderBase.fetchItems(this.connection, props, "SELECT * FROM Drives WHERE Id='" + quoteLiteral(drive) + "'");
                    if (drives.length == 0) {
                        throw ErrorFactory.create("500", "The drive [{0}] could not be found on the SharePoint site.", drive);
                    }

                    return SchemaBuilderBase.buildListItemsUrl(drives[0].get("SiteId"), drives[0].get("ListId"));
                }
                else {
                    url = url + "/root/search(q='.xls')";
                }
            }
            else if (table.equals("shareddocuments"))
                url = url + "me/drive/sharedWithMe" + externalQuery;
            else if (table.equals("worksheets"))
                url = url + "/items/{0}/workbook/worksheets/";
            else if (table.equals("drives")) {
                // Drives are read per site when a siteid is filtered, singly when an id is, and
                // otherwise through drivePath; the personal-drive pass always uses drivePath.
                if ((!this.retrievePersonalDrive) && (filter.containsKey("siteid")))
                    url = url + "sites/" + filter.get("siteid") + "/drives?expand=list";
                else if ((!this.retrievePersonalDrive) && (filter.containsKey("id"))) {
                    url = url + "drives/" + filter.get("id") + "?expand=list";
                }
                else {
                    url = url + drivePath() + "?expand=list";
                }
            }
        }
        else {
            // Tables outside the supported set append the drive path, expanding the list on
            // SharePoint sites.
            url = url + drivePath();
            if (this.usesSharePointSite) {
                url = url + "?expand=list";
            }
        }

        return url;
    }

    /**
     * Doubles single quotes for the SQL literal built above, so a'b becomes a''b; null stays null.
     */
    private static String quoteLiteral(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    private String drivePath()
        throws ContextException
    {
        // The first setting present wins: personal pass, then User, Drive, SharepointURL, app-only
        // client id, and finally me/drive.
        String path = "";
        if (this.retrievePersonalDrive)
            path = "me/drive";
        else if (!Strings.isEmpty(this.requestParams.get("User")))
            path = "users/" + this.requestParams.get("User") + "/drive";
        else if (!Strings.isEmpty(this.requestParams.get("Drive")))
            path = "drives/" + this.requestParams.get("Drive");
        else if (!Strings.isEmpty(this.requestParams.get("SharepointURL"))) {
            ParsedUrl siteUrl = SchemaBuilderBase.parseSharePointUrl(this.requestParams.get("SharepointURL"));

            String host = siteUrl.getHost();
            // The site path is stripped of surrounding slashes. An empty one means the host's root
            // site; otherwise the path is wrapped as host:/path:/drives.
            String sitePath = Strings.normalizePath(Strings.trimChar(siteUrl.getPath(), '/'));
            if (Strings.isEmpty(sitePath))
                path = "sites/" + host + "/drives";
            else
                path = "sites/" + host + ":/" + sitePath + ":/drives";
        }
        else if (this.isAppOnly) {
            path = Strings.isEmpty(this.connection.getProperty("oauthclientid")) ? "drive" : 
                this.connection.getProperty("OAuthClientId") + "/drive";
        }
        else {
            path = "me/drive";
        }
        return path;
    }

    @Override
    public String getDescription()
    {
        return null;
    }
}
