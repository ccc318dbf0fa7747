package NordeLio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ExcelOnlineSource extends DriveListingHandler implements RowConsumer, RequestSource
{
    private ValueMarker pageProvider;

    private Hashtable columnMapping;

    private HashMap<String, Integer> schemaNameCounts = new HashMap<>();

    private boolean firstPage = true;

    private String catalogName;

    private String workbookId;

    private boolean listingWorkbooks = false;

    private boolean listingSharedDocuments = false;

    private boolean workbookFromConnection = false;

    private boolean retrievePersonalDrive = false;

    private boolean usesSharePointSite = false;

    @Override
    public void process(RequestContext paramSourceCriteria)
        throws ContextException
    {
        initialize(paramSourceCriteria);
        // An empty CatalogName on the request falls back to the connection's catalog.
        this.catalogName = Strings.ifEmpty(paramSourceCriteria.getProperty("CatalogName"), this.connection.getCatalog());

        // A stored next-page link, when present, replaces the built URL, so later pages reuse the
        // server's link as it stands.
        String str1 = this.requestParams.get("rows@next");
        this.pageProvider = ((ValueMarker)paramSourceCriteria.getAttribute("pageprovider"));
        if ((this.pageProvider instanceof PagingProvider)) {
            ((PagingProvider)this.pageProvider).setEnabled(true);
        }

        // only a SharePoint site is given, without a single drive or user
        boolean bool = (Strings.isEmpty(this.requestParams.get("Drive"))) && 
            (Strings.isEmpty(this.requestParams.get("user"))) && 
            (!Strings.isEmpty(this.requestParams.get("SharepointURL")));
        this.usesSharePointSite = SchemaBuilderBase.usesSharePointSite(this.connection);
        this.listingWorkbooks = Strings.equalsIgnoreCase(this.lowerTableName, "workbooks");
        this.retrievePersonalDrive = Strings.toBoolean(this.requestParams.get("RetrievePersonalDrive"), false);

        this.workbookId = this.requestParams.get("Workbook");

        // Drive ids gathered by an earlier call are reused only when this instance has none of its
        // own.
        if ((this.driveIds.size() == 0) && (paramSourceCriteria.getAttribute("driveidtracker") != null)) {
            this.driveIds = ((ArrayList)paramSourceCriteria.getAttribute("driveidtracker"));
        }
        Hashtable localHashtable = new Hashtable();

        // Schema-only calls never read the WHERE criteria, so the table stays empty and key
        // lookups below find nothing.
        if (!this.noQuery) {
            localHashtable = this.whereParser.buildFilter();
        }
        String driveId = null;
        if (Strings.equalsIgnoreCase(this.lowerTableName, "workbooks"))
        {
            DriveInfo localTableParameter1 = (DriveInfo)this.connection.getSession().get("PersonalDriveId");
            String str2 = "";
            driveId = (String)localHashtable.get("driveid");
            boolean listingShared = Strings.toBoolean(this.requestParams.get("ListingSharedDocuments"), false);
            if (localTableParameter1 != null)
            {
                str2 = localTableParameter1.getDriveId();
                // The personal drive has already been listed in full, so a repeat listing without
                // shared documents returns with no rows.
                if ((Strings.equalsIgnoreCase(str2, driveId)) && (localTableParameter1.isComplete()) && (!listingShared)) {
                    return;
                }
            }
            if (listingShared)
            {
                // Shared documents are listed only for the personal drive itself; for any other
                // drive id the call returns with no rows.
                if ((Strings.isEmpty(str2)) || (!Strings.equalsIgnoreCase(str2, driveId))) {
                    return;
                }
                this.listingSharedDocuments = true;
            }
        }
        String url = Strings.isEmpty(str1) ? buildUrl(this.noQuery, this.lowerTableName, localHashtable, driveId) : str1;

        // The worksheets URL carries a {0} slot for the workbook id, taken from the WHERE clause
        // first and from the connection otherwise.
        if (this.lowerTableName.equals("worksheets")) {
            if (localHashtable.containsKey("workbookid")) {
                url = Strings.format(url, new String[] { Strings.asString(localHashtable.get("workbookid")) });
            }
            else {
                if (Strings.isEmpty(this.workbookId)) {
                    throw ErrorFactory.create("500", "[{0}] column is required in the WHERE clause in order to perform this operation", new Object[] { "WorkbookId" });
                }

                url = Strings.format(url, new String[] { this.workbookId });
                this.workbookFromConnection = true;
            }

            // A site without a drive or user names many drives, which a worksheet lookup cannot
            // resolve.
            if (bool) {
                throw ErrorFactory.create("500", "Connection properties or query WHERE clause must point to a single drive.", new Object[0]);
            }
        }
        this.requestParams.set("tableName", this.lowerTableName);
        this.requestParams.set("usevectoritem", "true");
        this.requestParams.set("requesttype", "GET");
        this.requestParams.set("url", url);

        boolean bool2 = Strings.equalsIgnoreCase(this.lowerTableName, "drives");
        if ((!this.noQuery) && (!bool2)) {
            // SharePoint list-item responses nest each file under driveItem, so rows repeat one
            // level deeper.
            if ((Strings.equalsIgnoreCase(this.lowerTableName, "workbooks")) && 
                (this.usesSharePointSite)) {
                this.requestParams.set("repeatElementXPath", "/json/value/driveItem/");
            }
            else {
                this.requestParams.set("repeatElementXPath", "/json/value/");
            }
        }
        else if ((!bool) && (!localHashtable.containsKey("siteid")) || 
            (this.retrievePersonalDrive) || 
            ((bool2) && (localHashtable.containsKey("id")))) {
            // Slots 0 to 4 are fixed positions for the schema columns; column paths added later
            // are appended after them.
            if (!bool2) {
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
            if (!bool2) {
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
            String str3 = this.requestParams.get("repeatElementXPath");
            for (TableColumn localColumn : this.columns.getColumns())
            {
                String str4 = localColumn.getAttribute("other:realname");
                if (!Strings.isEmpty(str4))
                {
                    // One column may map to several comma-separated JSON paths, each relative to
                    // the repeat element.
                    String[] arrayOfString = Strings.split(str4, true, ",");
                    for (String str5 : arrayOfString) {
                        this.requestParams.add("elementpath", str3 + str5);
                        this.requestParams.add("elementname", localColumn.getName());
                    }

                }
            }
        }
        else {
            this.requestParams.set("isSchemaCall", "true");
        }

        // The names are counted over all requests of the listing (the personal drive comes in a
        // second one), so a name an earlier request took gets a suffix too.
        StateStore localStateStore = TableLoader.getStateStore(paramSourceCriteria);
        if (TableLoader.getState(localStateStore, "schemaNameCounts") == null) {
            TableLoader.putState(localStateStore, "schemaNameCounts", this.schemaNameCounts);
        }
        this.schemaNameCounts = (HashMap)TableLoader.getState(localStateStore, "schemaNameCounts");
        // Reserves the name used by the catalog's own row, so a drive with that name gets a
        // numbered suffix.
        this.schemaNameCounts.put("ExcelOnline", Integer.valueOf(0));
        try {
            this.connectionContext.execute(new ExcelTableQuery(), this.requestParams, this);
        }
        catch (ContextException localContextException) {
            // Authentication failures and cancellations pass through unchanged; an access-denied
            // error is dropped so that the rows read so far are kept.
            if (((localContextException instanceof AuthenticationException)) || ((localContextException instanceof OperationCancelledException)))
            {
                throw localContextException;
            }
            String str2 = Strings.errorMessage(localContextException);
            if (!Strings.contains(str2, "[accessDenied] Access denied", true)) {
                throw new ContextException("500", str2);
            }
        }
        // The catalog's own ExcelOnline row is added after the drive rows.
        if ((this.noQuery) && (!this.retrievePersonalDrive)) {
            this.connectionContext.set("BaseCatalogName", this.catalogName);
            this.connectionContext.set("BaseSchemaName", "ExcelOnline");
            this.connectionContext.commitRow();
        }
        else if ((bool2) && (localHashtable.containsKey("pushpersonaldrive"))) {
            this.connectionContext.set("Id", "Internal_PersonalDrive");
            this.connectionContext.commitRow();
        }
    }

    @Override
    public void processRow(ExcelRowData paramExcelRowData)
        throws ContextException
    {
        // Only the first page's nextLink is passed to the page provider; later pages never
        // overwrite it.
        if ((this.firstPage) && (!Strings.isEmpty(paramExcelRowData.get("nextLink")))) {
            this.pageProvider.mark(paramExcelRowData.get("nextLink"));
            this.firstPage = false;
        }

        if ((this.listingWorkbooks) && (isNotWorkbook(paramExcelRowData, this.listingSharedDocuments))) {
            return;
        }
        if (this.retrievePersonalDrive)
        {
            if (Strings.equalsIgnoreCase(this.lowerTableName, "Drives"))
            {
                SessionStore localSessionStore = this.connection.getSession();
                DriveInfo localTableParameter = (DriveInfo)localSessionStore.get("PersonalDriveId");
                if (localTableParameter == null) {
                    // The first drive seen in a personal-drive call is recorded on the connection
                    // and kept for later calls.
                    localSessionStore.put("PersonalDriveId", new DriveInfo(paramExcelRowData.get("id"), this.usesSharePoint));
                }

                // Drives already listed by an earlier call are skipped, so the personal drive does
                // not show up twice.
                if (this.driveIds.contains(paramExcelRowData.get("id"))) {
                    return;
                }
            }
            else
            {
                if (this.driveIds.contains(paramExcelRowData.get("DriveId"))) {
                    return;
                }
            }
        }
        else if (this.noQuery) {
            this.driveIds.add(paramExcelRowData.get("DriveId"));
        }
        else {
            if (Strings.equalsIgnoreCase(this.lowerTableName, "Drives")) {
                this.driveIds.add(paramExcelRowData.get("id"));
            }
        }
        // The mapping is built from the first row's names and reused for every later row, so all
        // rows are expected to share that layout.
        if (this.columnMapping == null) {
            this.columnMapping = new Hashtable();

            if (!this.noQuery) {
                TableLoader.buildMapping(paramExcelRowData.getNames(), this.columns, this.columns.getColumns(), this.columnMapping, "other:mirrortooutput");
            }
        }

        if (this.noQuery) {
            this.connectionContext.set("BaseCatalogName", this.catalogName);

            String str2 = Strings.ifEmpty(paramExcelRowData.get("BaseSchemaName"), "Drive");
            String str3 = Strings.ifEmpty(paramExcelRowData.get("DriveType"), "");
            if (Strings.equalsIgnoreCase(str3, "personal")) {
                str2 = "Personal";
            }
            // Duplicate schema names get a suffix, e.g. two drives named Docs become Docs and
            // Docs_1; the count is saved for the base name and the new name is reserved with 0.
            if ((Strings.equalsIgnoreCase(str2, "ExcelOnline")) || (this.schemaNameCounts.containsKey(str2)))
            {
                String str4 = str2;
                int i2;
                if (this.schemaNameCounts.containsKey(str2))
                    i2 = ((Integer)this.schemaNameCounts.get(str2)).intValue();
                else {
                    i2 = 0;
                }
                for (; this.schemaNameCounts.containsKey(str4); str4 = str2 + "_" + i2)
                    i2++;

                this.schemaNameCounts.put(str2, Integer.valueOf(i2));
                if (!Strings.equalsExactly(str4, str2)) {
                    this.schemaNameCounts.put(str4, Integer.valueOf(0));
                }
                this.connectionContext.set("BaseSchemaName", str4);
            }
            else if (Strings.isEmpty(this.connectionContext.currentRow().get("BaseSchemaName"))) {
                this.schemaNameCounts.put(str2, Integer.valueOf(0));
                this.connectionContext.set("BaseSchemaName", str2);
            }

        }

        if (this.workbookFromConnection) {
            this.connectionContext.set("WorkbookId", this.workbookId);
        }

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
        Vector localVector = paramExcelRowData.getValues();
        TableLoader.applyMapping(paramExcelRowData.getNames(), localVector, this.columnMapping);
        // Workbook rows with no drive id take the connection's user, or else its Drive.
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

    private String buildUrl(boolean paramBoolean, String paramString, Hashtable paramHashtable, String paramDriveId)
        throws ContextException
    {
        String str1;
        // Only data queries that are not shared-document or site lookups use the drive's own base
        // URL; the rest start at the Graph root.
        if ((!paramBoolean) && (!this.listingSharedDocuments) && (!paramHashtable.containsKey("siteid"))
                && (!Strings.contains(new String[] { "Drives", "SharedDocuments" }, this.lowerTableName, true)))
            str1 = driveUrl(paramDriveId);
        else {
            str1 = GraphEndpoint.BASE_URL;
        }
        if (supportedObjectTypes().containsKey(paramString)) {
            String str2 = "";
            if (this.showExternalShared) {
                str2 = "?allowexternal=true";
            }
            if (paramString.equals("workbooks")) {
                if (this.listingSharedDocuments) {
                    str1 = str1 + "me/drive/sharedWithMe" + str2;
                }
                else if (this.usesSharePointSite) {
                    String str3 = Strings.ifEmpty(paramDriveId, this.requestParams.get("Drive"));
                    HashMap localHashMap = new HashMap();
                    localHashMap.put(Strings.normalizeKey("ShowSharedDocuments"), Strings.valueOf(false));
                    // The drive id is quoted before it goes into the SQL literal; only the first
                    // returned row is read.
                    ExcelRowData[] arrayOfExcelRowData = SchemaBuilderBase.fetchItems(this.connection, localHashMap, "SELECT * FROM Drives WHERE Id='" + quoteLiteral(str3) + "'");
                    if (arrayOfExcelRowData.length == 0) {
                        throw ErrorFactory.create("500", "The drive [{0}] could not be found on the SharePoint site.", str3);
                    }

                    return SchemaBuilderBase.buildListItemsUrl(arrayOfExcelRowData[0].get("SiteId"), arrayOfExcelRowData[0].get("ListId"));
                }
                else {
                    str1 = str1 + "/root/search(q='.xls')";
                }
            }
            else if (paramString.equals("shareddocuments"))
                str1 = str1 + "me/drive/sharedWithMe" + str2;
            else if (paramString.equals("worksheets"))
                str1 = str1 + "/items/{0}/workbook/worksheets/";
            else if (paramString.equals("drives")) {
                if ((!this.retrievePersonalDrive) && (paramHashtable.containsKey("siteid")))
                    str1 = str1 + "sites/" + paramHashtable.get("siteid") + "/drives?expand=list";
                else if ((!this.retrievePersonalDrive) && (paramHashtable.containsKey("id"))) {
                    str1 = str1 + "drives/" + paramHashtable.get("id") + "?expand=list";
                }
                else {
                    str1 = str1 + drivePath() + "?expand=list";
                }
            }
        }
        else {
            str1 = str1 + drivePath();
            if (this.usesSharePointSite) {
                str1 = str1 + "?expand=list";
            }
        }

        return str1;
    }

    private static String quoteLiteral(String paramString)
    {
        // Doubles single quotes so the value stays inside a SQL string literal; null passes
        // through.
        return paramString == null ? null : paramString.replace("'", "''");
    }

    private String drivePath()
        throws ContextException
    {
        // Precedence: personal drive, then User, Drive, SharepointURL, app-only client, and
        // finally the signed-in user's drive.
        String str = "";
        if (this.retrievePersonalDrive)
            str = "me/drive";
        else if (!Strings.isEmpty(this.requestParams.get("User")))
            str = "users/" + this.requestParams.get("User") + "/drive";
        else if (!Strings.isEmpty(this.requestParams.get("Drive")))
            str = "drives/" + this.requestParams.get("Drive");
        else if (!Strings.isEmpty(this.requestParams.get("SharepointURL"))) {
            ParsedUrl localSharePointLocation = SchemaBuilderBase.parseSharePointUrl(this.requestParams.get("SharepointURL"));

            String str2 = localSharePointLocation.getHost();
            String str1 = Strings.normalizePath(Strings.trimChar(localSharePointLocation.getPath(), '/'));
            // A site URL with no path lists the drives of the whole site; with a path, the drives
            // are resolved relative to that path.
            if (Strings.isEmpty(str1))
                str = "sites/" + str2 + "/drives";
            else
                str = "sites/" + str2 + ":/" + str1 + ":/drives";
        }
        else if (this.isAppOnly) {
            str = Strings.isEmpty(this.connection.getProperty("oauthclientid")) ? "drive" : 
                this.connection.getProperty("OAuthClientId") + "/drive";
        }
        else {
            str = "me/drive";
        }
        return str;
    }

    @Override
    public String getDescription()
    {
        return null;
    }
}
