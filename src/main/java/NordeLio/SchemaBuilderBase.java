/*
 * Maps SQL statements against Excel workbooks reached through the Microsoft Graph drive endpoints
 * to the URLs, cell ranges and JSON bodies those endpoints expect, and turns returned cells back
 * into typed row values. initialize must run first: it fills the shared request parameters and
 * connection settings, then resolveQuery loads the column list, table info and where-clause parser
 * that the row builders and range helpers read from fields. Write paths go from statement values
 * through buildRowFromValues into RowData and RangeAddress, which are serialized as nested JSON
 * arrays. Read paths use fillRowValues to map positional cells onto named columns. External-tenant
 * calls get a cached access token from resolveToken, signed with a certificate when one is
 * configured.
 */
package NordeLio;

import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class SchemaBuilderBase
{
    protected WhereClauseParser whereParser;
    protected RequestContext connectionContext;
    protected ExcelConnection connection = null;
    protected ColumnList columns = null;
    /**
     * Column-name to value pairs for the current statement; findIdValue scans it
     * case-insensitively for an "id" key on UPDATE and SELECT.
     */
    protected Hashtable values = new Hashtable();
    /**
     * Worksheet and workbook ids are copied from the loaded table info in resolveQuery and stay at
     * these defaults for object types such as workbooks or drives.
     */
    protected String sheetId = "";
    protected String workbookId = null;
    protected String tableName;
    protected String address = "";
    protected boolean hasHeader = false;
    protected boolean allowFormula = true;
    /**
     * Worksheet row holding the header; resolveQuery overwrites it from the Id column's
     * other:headerindex attribute, where a missing value gives 0, not this default of 1.
     */
    protected int headerIndex = 1;
    protected int startRow;
    protected int endRow;
    protected String lastColumnName;
    /**
     * Rows per page; a PageSize property of -1 is turned back into 1000 by resolveQuery.
     */
    protected int pageSize = 1000;
    protected String typeDetectionScheme;
    protected ExcelRowData requestParams;
    protected Query query;
    protected String renderOption;
    /**
     * Sub-range of the sheet that a table is limited to, set either from a "#" or "!" suffix on
     * the table name or from a user-defined table's range; null means the whole used range.
     */
    protected CellAddress definedRange = null;
    protected boolean isDefinedTable = false;
    protected boolean showShared;
    protected boolean showExternalShared;
    /**
     * True when there is no query or the query is empty; set from resolveQuery's return value.
     */
    protected boolean noQuery = true;

    //true when a drive, a SharePoint site or a user is set, or the client credentials flow is used
    protected boolean usesSharePoint = false;
    //used to know if the connection/table uses client credentials
    protected boolean isAppOnly = false;

    /**
     * Table metadata loaded by name in resolveQuery; null for object types, in which case
     * setExternalToken falls back to the row's own tenant id.
     */
    protected ExcelTableInfo tableInfo;

    /**
     * Asks Graph for the worksheet's used-range address and returns its last row, or 100 when that
     * end row is not positive; for example a value of "Sheet1!A1:D42" yields 42.
     */
    protected int fetchRowCount(RequestContext context, ExcelRowData params, String worksheetsUrl, String sheetId) throws ContextException
    {
        ExcelRowData requestParams = context.createItem();
        // The caller's parameters are copied into a fresh item so the request settings below do
        // not leak back into params.
        Strings.copyItems(params, requestParams, false);

        requestParams.set("pushprefix", "excel");
        String url = worksheetsUrl + sheetId + "/usedRange/address";
        requestParams.set("url", url);
        requestParams.setAt("repeatelementxpath", "/json", 0);
        requestParams.set("requestType", "GET");

        // Uses the tableInfo field, so a table in another tenant gets its external token on this
        // request.
        setExternalToken(requestParams, tableInfo);

        ExcelTableQuery tableQuery = new ExcelTableQuery();
        ExcelRowData[] rows = context.execute(tableQuery, requestParams);
        // Only the first result row is read; the request asks for the address as a single JSON
        // element.
        ExcelRowData row = rows[0];

        String value = row.get("excel:value");
        //the address is prefixed with the sheet name
        String[] addressInfo = Strings.split(value, "!");
        // The part after "!" is the bare range, such as "A1:D42", which CellAddress can parse.
        CellAddress rangeAddress = new CellAddress(addressInfo[1]);
        int rowCount = 100;
        if (rangeAddress.getEndRow() > 0)
        {
            rowCount = rangeAddress.getEndRow();
        }
        return rowCount;
    }

    /**
     * Lowercase names that resolveQuery treats as object listings rather than worksheet tables; a
     * new map is built on each call, so callers may change the result freely.
     */
    protected static Hashtable supportedObjectTypes()
    {
        Hashtable supportedObjectTypes = new Hashtable();
        supportedObjectTypes.put("workbooks", true);
        supportedObjectTypes.put("shareddocuments", true);
        supportedObjectTypes.put("worksheets", true);
        supportedObjectTypes.put("drives", true);
        supportedObjectTypes.put("sharepointsites", true);
        return supportedObjectTypes;
    }

    /**
     * Immutable holder for a workbook entry's name, data type and format.
     */
    public class WorkbookRef
    {
        private String name;
        private String dataType;
        private String format;
        public WorkbookRef(String name, String dataType, String format)
        {
            this.name = name;
            this.dataType = dataType;
            this.format = format;
        }

        public String getFormat()
        {
            return this.format;
        }

        public String getName()
        {
            return this.name;
        }

        public String getDataType()
        {
            return this.dataType;
        }
    }

    /**
     * One cell to write: its column position, its raw string value or null, and the column whose
     * data type decides how formatCellValue renders it.
     */
    public class ColumnValue
    {
        public Integer columnIndex;
        public String value;
        public TableColumn column;
        public ColumnValue(Integer columnIndex, String value, TableColumn column)
        {
            this.columnIndex = columnIndex;
            this.value = value;
            this.column = column;
        }
    }

    /**
     * One row for a write request: its sheet row number and its cells, with the column bounds
     * taken when it is built.
     */
    public class RowData
    {
        private Integer rowIndex;
        private Vector<ColumnValue> cells;
        /**
         * Both bounds stay -1 when the row has no cells; buildRowsJson checks for that before
         * computing an address.
         */
        private Integer minColumn=-1;
        private Integer maxColumn=-1;

        public RowData(Integer rowIndex, Vector<ColumnValue> cells)
        {
            this.rowIndex = rowIndex;
            this.cells = cells;
            updateBounds(cells);
        }

        public Integer getRowIndex()
        {
            return rowIndex;
        }

        public Vector<ColumnValue> getCells()
        {
            return cells;
        }

        public Integer getMinColumn(){return minColumn;}

        public Integer getMaxColumn(){return maxColumn;}

        /**
         * Bounds come from the first and last cells, so they are the true minimum and maximum only
         * when cells are added in ascending column order, as buildRowFromValues does by walking
         * the column list.
         */
        private void updateBounds(Vector<ColumnValue> cells)
        {
            if (cells.size() > 0)
            {
                minColumn = cells.get(0).columnIndex;
                maxColumn = cells.get(cells.size()-1).columnIndex;
            }
        }
    }

    /**
     * Wraps a set of rows keyed by row number and derives the rectangle they cover as a
     * CellAddress.
     */
    public class RangeAddress
    {
        private SortedMap<Integer, RowData> rows;
        private CellAddress range;

        public RangeAddress(SortedMap<Integer, RowData> rows)
        {
            this.rows = rows;
            computeRange(rows);
        }

        public CellAddress getRange()
        {
            return range;
        }

        /**
         * Builds an address from column A to the range's end column, ending beginRow plus
         * rowCount; for example beginRow 2, rowCount 5 and end column C give "A2:C7".
         */
        public String toAddress(int beginRow, int rowCount)
        {
            String rangeBegin = "A" + beginRow;
            int offset = (beginRow + rowCount);
            String rangeEnd = range.getEndColumnName() + (offset);
            return rangeBegin + ":" + rangeEnd;
        }

        public SortedMap<Integer, RowData> getRows()
        {
            return this.rows;
        }

        /**
         * Walks rows in ascending key order: the first row sets the start row and initial column
         * bounds, the last row sets the end row, and every row widens the column bounds; for
         * example rows 3 and 5 with cells in 0-based columns 0 to 2 give rows 3 to 5 and columns 1
         * to 3.
         */
        private void computeRange(SortedMap<Integer, RowData> rows)
        {
            Integer index = 0;
            Integer length = rows.size();
            range = new CellAddress();
            for (Integer rowIndex : rows.keySet())
            {
                RowData row = rows.get(rowIndex);

                // With a single row index is 0 and also length minus 1, so both the start and end
                // rows are set from it.
                if (index == 0)
                {
                    range.setStartRow(rowIndex);
                    range.setStartColumn(row.getMinColumn());
                    range.setEndColumn(row.getMaxColumn());
                }
                if (index == (length -1))
                {
                    range.setEndRow(rowIndex);
                }

                // Compared after the first-row step, so the first row's own bounds are checked
                // against themselves and never change the result.
                if (row.getMinColumn() < range.getStartColumn())
                {
                    range.setStartColumn(row.getMinColumn());
                }

                if (row.getMaxColumn() > range.getEndColumn())
                {
                    range.setEndColumn(row.getMaxColumn());
                }
                index++;
            }
            // cell indexes are 0-based, the columns of an address 1-based
            range.setStartColumn(range.getStartColumn() + 1);
            range.setEndColumn(range.getEndColumn() + 1);
        }
    }

    /**
     * Maps the connection's ValueRenderOption to the key of the Graph range property that holds
     * the values; formattedvalue gives "text", formula gives "formulas", and unformattedvalue, any
     * other value or null give "values".
     */
    protected static String mapRenderOption(String renderOption)
    {
        if (Strings.equalsIgnoreCase(renderOption, "formattedvalue"))
        {
            return "text";
        }
        else if (Strings.equalsIgnoreCase(renderOption, "unformattedvalue"))
        {
            return "values";
        }
        else if (Strings.equalsIgnoreCase(renderOption, "formula"))
        {
            return "formulas";
        }
        return "values";
    }

    /**
     * Reads the Header property again on each call, defaulting to true when it is missing.
     */
    protected boolean hasHeaderRow() throws ContextException
    {
        return Strings.toBoolean(requestParams.get("Header"), true);
    }

    /**
     * Normalizes ValueInputOption case-insensitively to USER_ENTERED or RAW; any other value,
     * including a missing one, throws, so formatCellValue fails on the first non-empty cell unless
     * the property is set.
     */
    protected String valueInputOption() throws ContextException
    {
        String valueInputOption = requestParams.get("ValueInputOption");
        if (Strings.equalsIgnoreCase(valueInputOption, "UserEntered"))
        {
            valueInputOption = "USER_ENTERED";
        }
        else if (Strings.equalsIgnoreCase(valueInputOption, "Raw"))
        {
            valueInputOption = "RAW";
        }
        else
        {
            throw ErrorFactory.create("500", "Invalid [{0}] property value", "ValueInputOption");
        }
        return valueInputOption;
    }

    /**
     * Set only by resolveQuery, and only when the query is non-empty; findIdValue depends on it.
     */
    private StatementType statementType;

    /**
     * Must run before any other method that reads requestParams, connection or columns, since it
     * creates them and ends by calling resolveQuery with those fields already filled.
     */
    protected void initialize(RequestContext context) throws ContextException
    {
        connectionContext = context;
        connection = (ExcelConnection) connectionContext.getAttribute("connection");
        query = (Query) connectionContext.getAttribute("query");

        // Lowercased name of the query's table, or "" when there is no query or no table.
        if (query != null && query.getTable() != null)
        {
            lowerTableName = query.getTable().getName().toLowerCase();
        }
        else
        {
            lowerTableName = "";
        }

        // Works on a copy of the context input so the format options and Graph request settings
        // below stay local to this builder.
        requestParams = connectionContext.createItem();
        ExcelRowData input = connectionContext.getInput();
        Strings.copyItems(input, requestParams, false);
        Strings.applyFormatOptions(requestParams, FormatDefaults.ROOT_PATH, FormatDefaults.ROW_PATH, FormatDefaults.COLUMN_PATH, FormatDefaults.VALUE_PATH, "EQUALS", null, null, "json");

        GraphEndpoint.prepareRequest(connectionContext, requestParams);

        typeDetectionScheme = Strings.ifEmpty(requestParams.get("TypeDetectionScheme"), "ColumnFormat");
        allowFormula = Strings.toBoolean(requestParams.get("AllowFormula"), true);
        renderOption = connection.getProperty("ValueRenderOption");
        isAppOnly = OAuthHelper.usesClientCredentials(connection);
        // Shared-document listing is turned off under the client credentials flow regardless of
        // the property, and external shared documents also need shared listing to be on.
        showShared = connection.getBoolean("ShowSharedDocuments", false) && !isAppOnly;
        showExternalShared = showShared && connection.getBoolean("ShowExternalSharedDocuments", false);

        // Runs after the render option, type detection and connection flags are set because it
        // reads the connection and request parameters.
        noQuery = resolveQuery();

        //check if we use SharePoint or OneDrive
        usesSharePoint =
            ( !Strings.isEmpty(requestParams.get("Drive")) ||
              !Strings.isEmpty(requestParams.get("SharepointURL")) ||
              !Strings.isEmpty(requestParams.get("user")) ||
              isAppOnly);
    }

    /**
     * Returns true when there is nothing to run; otherwise it validates the statement type, loads
     * the columns and prepares the where-clause parser, and for real worksheet tables also loads
     * the table info, defined range, sheet and workbook ids, header settings and page size.
     */
    protected boolean resolveQuery() throws ContextException
    {
        boolean noQuery = true;
        if (this.query != null && !query.isEmpty())
        {
            noQuery = false;
            this.statementType = this.query.getStatementType();
            // Only SELECT, UPDATE, DELETE and INSERT pass; any other type throws before columns
            // are loaded.
            if (statementType != StatementType.SELECT && statementType != StatementType.UPDATE &&
                    statementType != StatementType.DELETE && statementType != StatementType.INSERT)
            {
                throw ErrorFactory.create("Invalid Statement", "'{0}' statement is not supported.", statementType);
            }
            this.columns = TableLoader.loadColumns(this.connectionContext,
                    this.query.getTable().getCatalog(), this.query.getTable().getSchema(), this.query.getTable().getName());

            // Object types such as workbooks or drives have no worksheet table behind them, so
            // none of the per-table state below is loaded for them.
            boolean isSupportedObjectType = supportedObjectTypes().containsKey(this.query.getTable().getName().toLowerCase());
            if (!isSupportedObjectType)
            {
                // setTableName runs before applyDefinedTable, so a range given in the table name
                // is already in definedRange when the table info is checked.
                this.setTableName(this.query.getTable().getName());
                this.tableInfo = TableLoader.loadTableInfo(this.connectionContext, this.tableName, true);
                applyDefinedTable(this.tableInfo);
                this.sheetId = this.tableInfo.get("other:sheetid");
                this.workbookId = this.tableInfo.get("other:workbookid");
                this.hasHeader = Strings.toBoolean(requestParams.get("Header"), true);
                // Throws inside TableLoader or on null if the column list has no Id column; the
                // header index lives as an attribute on that column.
                this.headerIndex = Strings.toInt(TableLoader.findColumn("Id", this.columns).getAttribute("other:headerindex"), 0);

                this.pageSize = Strings.toInt(connection.getProperty("PageSize"), 1000);
                if (pageSize == -1)
                {
                    pageSize = 1000;
                }
            }
            whereParser = new WhereClauseParser();
            // tableName is still null for object types, so the parser falls back to the query's
            // own table name.
            whereParser.setResourceType(Strings.ifEmpty(this.tableName, this.query.getTable().getName()));
            whereParser.setSchema(this.columns);
            whereParser.setQuery(query);
            whereParser.setStatementType(statementType);
            whereParser.setAllowAllOperators(connection.getBoolean("supportenhancedsql", true));
        }
        return noQuery;
    }

    /**
     * Picks the drive base URL by the first setting found in this order: the user property, the
     * drive id passed in, the table's drive id, the Drive property, the SharepointURL property,
     * and finally the client credentials flow or the signed-in user's own drive.
     */
    public static String buildDriveUrl(String driveOnIdCall, ExcelConnection connection, ExcelTableInfo tableInfo) throws ContextException
    {
        String url = "";

        String endPoint = GraphEndpoint.BASE_URL;

        String usernameOnCall = connection.getProperty("user");

        String driveOnTable = tableInfo != null ? tableInfo.get("other:driveid") : null;

        //the user has set a specific drive on the connection.
        String userDrive = connection.getProperty("Drive");

        //the user has set a specific site on the connection.
        String oauthSite = connection.getProperty("SharepointURL");

        // A user name gives that user's drive, as in BASE_URL + "users/" + name + "/drive".
        if (!Strings.isEmpty(usernameOnCall))
        {
            url = endPoint + "users/" + usernameOnCall + "/drive";
        }
        else if (!Strings.isEmpty(driveOnIdCall))
        {
            url = endPoint + "drives/" + driveOnIdCall;
        }
        else if (!Strings.isEmpty(driveOnTable))
        {
            url = endPoint + "drives/" + driveOnTable;
        }
        else if (!Strings.isEmpty(userDrive))
        {
            url = endPoint + "drives/" + userDrive;
        }
        else if (!Strings.isEmpty(oauthSite))
        {
            // For a site URL with host H and path /sites/team the result is BASE_URL +
            // "sites/H:/sites/team:/drive"; a URL with no path gives "sites/H/drive", the root
            // site.
            ParsedUrl urlObject = parseSharePointUrl(oauthSite);
            String hostName = urlObject.getHost();
            String serverRelativeUrl = urlObject.getPath();
            // Leading and trailing slashes are removed so the path fits between the ":/" and ":"
            // separators.
            String sharepointPath = Strings.trimChar(serverRelativeUrl,'/');
            sharepointPath = Strings.normalizePath(sharepointPath);
            String sitePath = "";
            if (Strings.isEmpty(sharepointPath))
            {
                //we use the root of the site
                sitePath = hostName;
            }
            else
            {
                sitePath = hostName + ":/" +sharepointPath+":";
            }
            url = endPoint + "sites/"+sitePath+"/drive";
        }
        else
        {
            // Without any drive, site or user setting, the client credentials flow builds a URL
            // from the client id and a delegated login uses "me/drive".
            if (OAuthHelper.usesClientCredentials(connection))
            {
                String oauthUser = connection.getProperty("oauthclientid");
                if (Strings.isEmpty(oauthUser))
                {
                    url = endPoint + "drive";
                }
                else
                {
                    url = endPoint  + connection.getProperty("OAuthClientId") + "/drive";
                }
            }
            else
            {
                url = endPoint + "me/drive";
            }
        }
        return url;
    }


    /**
     * Builds the drive url for the current connection and table.
     */
    protected String driveUrl(String driveOnIdCall) throws ContextException
    {
        return buildDriveUrl(driveOnIdCall, connection, tableInfo);
    }

    /**
     * Lists the items at path through a temporary connection that copies conn's properties with
     * those in props overriding, then closes that connection whatever happens.
     */
    public static ExcelRowData[] fetchItems(ExcelConnection conn, HashMap<String, String> props, String path) throws ContextException
    {
        ExcelConnection connection = null;
        try
        {
            // The caller's props map is changed here, so DriverConfigOnly=true stays in it after
            // the call.
            props.put("DriverConfigOnly", Strings.valueOf(true));

            // clone the source connection and overwrite the properties with the passed-in parameters
            StringBuilder datasource = new StringBuilder();
            List<String> connectionProps = conn.getPropertyNames();
            List<String> propNames = Strings.keys(props);
            Strings.appendAll(connectionProps, propNames);
            // Every name from the source connection and from props goes into the connection
            // string; a non-empty value in props replaces the source value, while an empty one
            // keeps it.
            for (String name : connectionProps)
            {
                String value = conn.getProperty(name);
                value = Strings.ifEmpty(props.get(name), value);
                datasource.append(name).append("=").append(value).append(";");
            }
            connection = ConnectionFactory.getInstance().createConnection("", datasource.toString());

            // execute the command to get the folder items
            return ItemLister.listItems(path, connection);
        }
        catch (Exception ex)
        {
            // Any failure, including the listing itself, is rethrown as ContextException with the
            // original message.
            throw new ContextException("", Strings.errorMessage(ex));
        }
        finally
        {
            // The temporary connection is closed in finally whether listing succeeded or failed;
            // it is null when creation itself threw.
            if (connection != null && connection.isOpen())
            {
                connection.close();
            }
        }
    }

    /**
     * Builds the Graph URL for a SharePoint list's items with the linked drive item expanded,
     * asking for up to 900 items per page.
     */
    protected static String buildListItemsUrl(String siteId, String listId)
    {
        String endPoint = GraphEndpoint.BASE_URL;
        String expand = "?expand=DriveItem";
        return endPoint + "sites/" + siteId + "/lists/" + listId + "/items" + expand+"&$top=900";
    }

    /**
     * Tests if the connection should be treated as SharePoint site by looking if the client credentials
     * flow is being used and a SharepointURL is being provided
     */
    protected static boolean usesSharePointSite(ExcelConnection conn)
    {
        boolean clientCredentials = OAuthHelper.usesClientCredentials(conn);
        return clientCredentials && !Strings.isEmpty(conn.getProperty("SharepointURL"));
    }

    /**
     * Parses the URL after removing trailing slashes and accepts only the http and https
     * protocols, case-insensitively; any parse failure is rethrown as a SharepointURL error.
     */
    public static ParsedUrl parseSharePointUrl(String sharePointUrl) throws ContextException
    {
        sharePointUrl = Strings.trimEndChar(sharePointUrl, '/');

        ParsedUrl urlInfo;
        try
        {
            urlInfo = new ParsedUrl(sharePointUrl);
        }
        catch (Exception ex)
        {
            throw ErrorFactory.create("SharepointURL", "Error parsing SharePoint URL: {0}", Strings.errorMessage(ex));
        }

        String prefix = urlInfo.getProtocol();
        if (!Strings.contains(new String[]
        {
            "https", "http"
        }, prefix, true))
        {
            throw ErrorFactory.create("SharepointURL", "Error parsing SharePoint URL: invalid protocol prefix detected at beginning of SharePointURL property. Please specify 'http://' or 'https://'.");
        }
        return urlInfo;
    }

    /**
     * Marks the table as user-defined when its info says so and takes its range into definedRange
     * if it has one.
     */
    protected void applyDefinedTable(ExcelTableInfo tableInfo) throws ContextException
    {
        if (Strings.toBoolean(tableInfo.get("other:isuserdefine"), false))
        {
            isDefinedTable = true;
            if (!Strings.isEmpty(tableInfo.get("other:range")))
            {
                // A range already taken from the table name conflicts with the defined table's own
                // range, so the combination is rejected instead of one silently replacing the
                // other.
                if (definedRange != null)
                {
                    throw ErrorFactory.create("500", "Range is not supported for defined tables " +
                            "with range. To use this range you should add another define table with proper range " +
                            "or add a new define table without range");
                }
                definedRange = new CellAddress(tableInfo.get("other:range"));
            }
        }
    }

    /**
     * Returns a column name not yet in usedLabels, adding a counter suffix to repeats; for example
     * "Name", "Name", "name" give "Name", "Name1" and "name2", as the counter under "name" goes 0,
     * 1, 2.
     */
    protected String uniqueName(String label, Hashtable usedLabels, Boolean isHeader)
    {
        String name = label;
        if (isHeader)
        {
            name = Strings.cleanName(label);
        }
        // Keys are compared in lowercase, so names differing only in case count as duplicates.
        label = name.toLowerCase();
        if (usedLabels.containsKey(label))
        {
            int count = (int) usedLabels.get(label);
            name += ++count;
            usedLabels.put(label, count);
        }
        // The new name is registered with a counter of 0, so a later label equal to it, such as
        // "Name1", also gets a suffix.
        usedLabels.put(name.toLowerCase(), 0);
        return name;

    }

    /**
     * Reads TableName from the request parameters, so requestParams must already be set by
     * initialize.
     */
    protected void loadTableName() throws ContextException
    {
        setTableName(requestParams.get("TableName"));
    }

    /**
     * Lowercased table name set in initialize; "" when there is no query table.
     */
    protected String lowerTableName;

    /**
     * Splits a table name that carries a range after "#" or, failing that, after "!"; for example
     * "Sheet1#A1:C10" leaves tableName "Sheet1" and definedRange A1:C10, and marks the table as
     * defined.
     */
    protected void setTableName(String value)
    {
        tableName = value;
        String rangeSplit = "";
        // "#" is checked first, so a name containing both separators is split at its last "#".
        if (tableName.contains("#"))
        {
            rangeSplit = "#";
        }
        else if (tableName.contains("!"))
        {
            rangeSplit = "!";
        }
        else
        {
            return;
        }

        try
        {
            // The text after the last separator is parsed; if CellAddress rejects it, the full
            // name with its suffix is kept as the table name.
            String addressStr = tableName.substring(tableName.lastIndexOf(rangeSplit) + 1, tableName.length());
            definedRange = new CellAddress(addressStr);
            tableName = tableName.substring(0, tableName.lastIndexOf(rangeSplit));
            isDefinedTable = true;
        }
        catch (Exception ex)
        {
            // On a parse failure definedRange is cleared, and tableName and isDefinedTable are
            // left as they were before the split.
            definedRange = null;
        }
    }

    /**
     * Builds the body for a one-row write, as {"values":[[cell,...]]}, from the statement values,
     * and as a side effect sets the address field to that row's range.
     */
    protected String buildRowsJson(int beginRow) throws ContextException
    {
        RowData row = getRowData(beginRow);
        StringBuilder json = new StringBuilder();
        StringBuilder rows_json = buildRowsBuilder(row);
        // Both checks need the row to have at least one cell with a non-negative column; otherwise
        // address keeps its earlier value.
        if ((row.getRowIndex() >= 0 && row.getMinColumn() >= 0))
        {
            SortedMap<Integer, RowData> rows = new TreeMap<Integer, RowData>();
            rows.put(row.getRowIndex(), row);

            RangeAddress range = new RangeAddress(rows);
            String rangeAddress = range.getRange().getAddress();
            address = (!Strings.isEmpty(rangeAddress)) ? rangeAddress : "";

        }

        json.append("{");
        json.append(Strings.quoteJson("values", true)).append(":");
        json.append("[")
                .append(rows_json.toString())
                .append("]");
        json.append("}");
        return json.toString();
    }

    /**
     * Renders a row's cells in order, comma-separated and wrapped in brackets; a row with no cells
     * gives "[]".
     */
    private StringBuilder buildRowsBuilder(RowData row) throws ContextException
    {

        StringBuilder rows = new StringBuilder();
        Vector<ColumnValue> cells = row.getCells();

        for (int count = 0; count < cells.size(); count++)
        {
            // A comma is added only once something has been written, so no leading comma appears.
            rows.append((rows.length() > 0) ? "," : "");
            ColumnValue col = cells.get(count);
            String value = cellValueJson(col);
            rows.append(value);
        }
        rows.insert(0, "[").append("]");
        return rows;
    }

    /**
     * Produces a row of JSON nulls for each column from beginColumn to endColumn inclusive; for
     * example 1 and 3 give "[null,null,null]".
     */
    private StringBuilder buildNullRange(int beginColumn, int endColumn)
    {
        StringBuilder result = new StringBuilder();
        for (int cols = beginColumn; cols <= endColumn; cols++)
        {
            result.append((cols == beginColumn) ? "" : ",");
            result.append("null");
        }
        result.insert(0, "[").append("]");
        return result;
    }

    private String cellValueJson(ColumnValue column) throws ContextException
    {
        return formatCellValue(column.column.getDataType(), column.value);
    }

    /**
     * null gives a JSON null and "" gives an empty JSON string before the input option is read;
     * with USER_ENTERED every other value is sent as a quoted string so Excel parses it, while RAW
     * keeps numbers bare and normalizes booleans.
     */
    private String formatCellValue(int dataType, String value) throws ContextException
    {
        if (value==null)
        {
            return "null";
        }
        if (value.equals(""))
        {
            return "\"\"";
        }
        if (valueInputOption().equals("USER_ENTERED"))
        {
            return Strings.quoteJson(value, true);
        }
        else if (dataType == Types.BIGINT || dataType == Types.DECIMAL || dataType == Types.INTEGER || dataType == Types.DOUBLE
                || dataType == Types.FLOAT || dataType == Types.SMALLINT || dataType == Types.TINYINT)
        {
            // Numeric values are written unquoted, so they must already be valid JSON number text.
            return value;
        }
        else if (dataType == Types.BOOLEAN)
        {
            // Any text that does not read as true, including unparseable text, is written as
            // false.
            return Strings.toBoolean(value, false) ? "true" : "false";
        }
        return Strings.quoteJson(value, true);
    }

    /**
     * Returns the target row id from the statement, or -1 when none is found or the INSERT id is
     * not numeric.
     */
    protected Integer findIdValue() throws ContextException
    {
        //find id, from where
        if ((this.statementType == StatementType.UPDATE || this.statementType == StatementType.SELECT))
        {
            // UPDATE and SELECT take the id from the values map, matching the key
            // case-insensitively; a non-numeric value goes to Strings.parseInt as is.
            Enumeration keys = this.values.keys();
            while (keys.hasMoreElements())
            {
                String key = (String) keys.nextElement();
                if (key.toLowerCase().equals("id"))
                {
                    return Strings.parseInt((String) this.values.get(key));
                }
            }

        }
        else if ( query.getStatementType() == StatementType.INSERT)
        {

            // INSERT reads the id from the inserted column list; the first Id column whose value
            // converts to an int is used.
            for (Expression node : query.getColumns())
            {
                if (node.getName().toLowerCase().equals("id"))
                {
                    try
                    {
                        return node.getValue().toInt(-1);
                    }
                    catch (Exception e)
                    {
                        // not a numeric id, keep looking
                    }
                }
            }
        }
        return -1;
    }


    /**
     * Passes no result row, so the row id is beginRow, or headerIndex plus 1 when beginRow is not
     * positive, and the cell values come only from the where parser.
     */
    protected RowData getRowData(int beginRow) throws ContextException
    {
        //no record or row, the values come from the statement
        return buildRowFromValues(null, null, beginRow);
    }

    /**
     * Builds one row from the statement's column values. Each matched key is removed from
     * whereParser's value map, and the loop stops once that map is empty. The Id column is never
     * emitted as a cell.
     */
    protected RowData buildRowFromValues(ResultHeader record, ResultRow row, int beginRow) throws ContextException
    {
        Vector<ColumnValue> columnValues = new Vector<ColumnValue>();
        String columnName = "";

        int found = -1;
        boolean filter = false;
        boolean include = false;
        // The id comes from the result row's Id column only when both a header and a row are given
        // and the row has one; otherwise beginRow is used.
        Integer rowId = (row != null && record != null && row.indexOf("Id") > -1)
                ? Strings.toInt(row.getValue(row.indexOf("Id")), -1)
                : beginRow;

        // Fresh map of uppercase column name to value from the parsed statement; matched entries
        // are removed from it below.
        Hashtable include_values = whereParser.buildValues();
        for (TableColumn column : columns.getColumns())
        {
            if (include_values.size() == 0)
            {
                break;
            }
            String value = null;
            columnName = column.getName().toUpperCase();
            int coord = -1;
            // Position of this column within the result header, or -1 when there is no header or
            // no match.
            found = findColumnIndex(record, columnName);
            if (!columnName.equalsIgnoreCase("Id"))
            {
                if (hasHeaderRow())
                {
                    // With a header, the column position comes from the column's other:ColumnIndex
                    // attribute, defaulting to 1.
                    coord = Strings.toInt(column.getAttribute("other:ColumnIndex"), 1);
                    if (this.definedRange != null)
                    {
                        // Inside a defined range the position is shifted by the range's start
                        // column; for example index 2 in a range starting at column 3 becomes 4.
                        coord = coord + (this.definedRange.getStartColumn() - 1);
                    }
                }
                else
                {
                    // Without a header the column name itself is an Excel column letter such as
                    // "B", converted to a 0-based position.
                    coord = CellAddress.columnIndex(columnName) -1 ;
                }
                if (include_values.containsKey(columnName))
                {
                    // When filtering over an existing result row, the cell value comes from that
                    // row instead of the statement.
                    if (record != null && row != null  && found > -1)
                    {
                        value = row.getValue(found);
                    }
                    else
                    {
                        //normal delete or update has value to filter on
                        value = (String) include_values.get(columnName);
                    }
                    include_values.remove(columnName);
                    include = true;
                }
                // Columns with no statement value are still added with a null value, so the
                // written row keeps its column positions.
                columnValues.add(new ColumnValue(coord, value, column));
            }
        }

        // With a result header and row this is a filtered rebuild: the cells are kept only if some
        // column matched, and the row keeps its original id even when it is not positive.
        filter = row != null && record != null;
        if (filter)
        {
            columnValues = (include) ? columnValues : new Vector<ColumnValue>();
            return new RowData(rowId, columnValues);
        }
        // Otherwise a non-positive id falls back to the first row after the header.
        return new RowData((rowId > 0) ? rowId : this.headerIndex + 1, columnValues);
    }

    /**
     * Returns the position of columnName in the header by a case-insensitive match, or -1 when
     * record is null or no name matches.
     */
    private int findColumnIndex(ResultHeader record, String columnName)
    {
        int found = -1;
        if (record == null)
        {
            return found;
        }
        for (int i = 0; i < record.columnNames.length; i++)
        {
            if (Strings.equalsIgnoreCase(record.columnNames[i], columnName))
            {
                found = i;
                break;
            }
        }
        return found;
    }

    /**
     * Rejects ids that are not positive and, within a defined range, ids outside it; with a header
     * the lowest allowed id moves past the header.
     */
    protected void validateId(int id) throws ContextException
    {
        if (id <= 0)
        {
            throw ErrorFactory.create("500", "[{0}] parameter must be an integer greater than 0", "ID");
        }
        if (this.definedRange != null)
        {
            int begin = this.definedRange.getStartRow();
            int end = this.definedRange.getEndRow();
            if (hasHeaderRow())
            {
                // For example a defined range over rows 5 to 20 with headerIndex 1 allows ids 6
                // through 20.
                begin = this.headerIndex + begin;
            }
            if (id < begin || id > end)
            {
                throw ErrorFactory.create("500", "ID out of range. ID must be an integer equal or greater than {0} and equal or lower than {1}",
                        begin, end);
            }
        }
        else if (hasHeaderRow())
        {
            // Without a defined range only the lower bound is checked: ids below the header row
            // are rejected, and the message reports headerIndex minus 1 as the exclusive limit.
            if (id < headerIndex)
            {
                throw ErrorFactory.create("500", "ID out of range. ID must be an integer greater than {0}", (headerIndex - 1) + "");
            }
        }
    }

    /**
     * Same as the pattern variant with no extra patterns.
     */
    public static boolean isRetryableError(String errorDescription, int errorCode, ExcelRowData request) throws ContextException
    {
        return SchemaBuilderBase.isRetryableErrorWithPatterns(errorDescription, errorCode, request, null);
    }

    /**
     * Returns true only when IgnoreWorksheetsErrors is true (its default) and the error is
     * retryable: code 501 or 403, or a description containing one of the known texts or, failing
     * those, one of additionalPatterns, compared case-insensitively.
     */
    public static boolean isRetryableErrorWithPatterns(String errorDescription, int errorCode, ExcelRowData request, String[] additionalPatterns) throws ContextException
    {
        boolean ignoreError = Strings.toBoolean(request.get("IgnoreWorksheetsErrors"), true);
        boolean retryError = errorCode == 501 || errorCode == 403;
        retryError = retryError
                || Strings.contains(errorDescription, "workbook cannot be opened", true)
                || Strings.contains(errorDescription, "gateway timeout", true)
                || Strings.contains(errorDescription, "service unavailable", true)
                || Strings.contains(errorDescription, "OpenWorkbookTooLarge", true)
                || Strings.contains(errorDescription, "FileCorruptTryRepair", true)
                || Strings.contains(errorDescription, "UnknownError", true)
                || Strings.contains(errorDescription, "[accessDenied] There has been an error authenticating the request", true);
        // Extra patterns are tried only when no built-in check has matched, and the loop stops at
        // the first match; for example code 500 with "Gateway Timeout" is already retryable from
        // the built-in list.
        if (!retryError && additionalPatterns != null && additionalPatterns.length > 0)
        {
            for (int count=0; count < additionalPatterns.length; count++)
            {
                retryError = Strings.contains(errorDescription, additionalPatterns[count], true);
                if (retryError)
                {
                    break;
                }
            }
        }
        // With IgnoreWorksheetsErrors set to false every error is reported as not retryable.
        return ignoreError && retryError;
    }

    /**
     * Walks backwards so that removing an item does not shift the indices still to be visited.
     * Items are removed when isNotWorkbook returns true.
     */
    void removeNonWorkbooks(List<ExcelRowData> folder, boolean inSharedFolder) throws ContextException
    {
        // remove all items that are not workbooks
        for (int index = folder.size() - 1; index >= 0; index--)
        {
            ExcelRowData item = folder.get(index);
            if (isNotWorkbook(item, inSharedFolder))
            {
                folder.remove(index);
            }
        }
    }

    /**
     * Keeps only files named .xlsx or .xlsm; anything without a MIME type at the key, such as a
     * folder, counts as not a workbook.
     */
    boolean isNotWorkbook(ExcelRowData item, boolean isShared) throws ContextException
    {
        // Items shared from another drive keep their file facet under remoteItem, so a different
        // key is read for them.
        String mimeTypePrefix = isShared ? "remoteItem_file_mimetype" : "file_mimetype";

        return item.get(mimeTypePrefix)==null || !(
                item.get("name").toLowerCase().endsWith(".xlsx") ||
                item.get("name").toLowerCase().endsWith(".xlsm"));
    }

    /**
     * Serializes every row from the range's start row to its end row, filling rows missing from
     * the map with nulls across the full column span; for example rows 2 and 4 over columns 1 to 3
     * give "[[...],[null,null,null],[...]]".
     */
    protected String buildRangeJson(RangeAddress range) throws ContextException
    {
        StringBuilder json = new StringBuilder();
        SortedMap<Integer, RowData> rows = range.getRows();
        for ( int count = range.getRange().getStartRow(); count <= range.getRange().getEndRow(); count++)
        {
            if(json.length()>0)
            {
                json.append(",");
            }
            // Rows that are present emit only their own cells, while missing rows are padded to
            // the range's full width.
            if (!rows.containsKey(count))
            {
                json.append(buildNullRange(range.getRange().getStartColumn(), range.getRange().getEndColumn()));
            }
            else
            {
                RowData row = rows.get(count);
                StringBuilder jsonRow = buildRowsBuilder(row);
                json.append(jsonRow);
            }
        }
        json.insert(0, "[").append("]");
        return json.toString();
    }

    /**
     * A row is empty when every positional cell under "excel:_" is empty; a row with no cells also
     * counts as empty.
     */
    protected boolean isRowEmpty(ExcelRowData row) throws ContextException
    {
        int cellCount = row.count("excel:_");
        for (int count = 0; count < cellCount; count++)
        {
            if (!Strings.isEmpty(row.getAt("excel:_", count)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the request options for reading range values as repeated JSON elements under the key
     * chosen by mapRenderOption, with a GET request.
     */
    protected void configureRequest() throws ContextException
    {
        requestParams.set("useIndexParentNodes", "true");
        requestParams.set("repeatelementxpath", "/json");
        requestParams.set("repeatelementxpath", "/json/" + mapRenderOption(renderOption) + "[i]");
        requestParams.set("pushprefix", "excel");
        requestParams.set("requesttype", "GET");
        requestParams.set("usevectoritem", "true");
    }

    /**
     * Copies positional cells from row onto named columns and sets the Id field, returning true
     * when at least one column got a non-empty value; the header and no-header cases choose the Id
     * differently.
     */
    protected boolean fillRowValues(ExcelRowData row, int baseId, int count, int offset) throws ContextException
    {
        String value;
        String columnIndex;
        boolean hasNoValues = true;

        // With a header the Id is always set, to count when it is positive and otherwise to baseId
        // plus offset, even when the row turns out empty.
        if (hasHeader)
        {
            for (int columnCount = 0; columnCount < columns.size(); columnCount++)
            {
                TableColumn col = columns.get(columnCount);
                columnIndex = col.getAttribute("other:ColumnIndex");
                if (Strings.isInteger(columnIndex) && Strings.parseInt(columnIndex) > -1)
                {
                    value = formatByColumnType(col, row.getAt("excel:_", Strings.parseInt(columnIndex)));
                    //we want to know if there are some values to treat the row as empty or not.
                    if (!Strings.isEmpty(value))
                    {
                        value = convertCellValue(col, value);

                        row.set(col.getName(), value);
                        hasNoValues = false;
                    }
                }
            }
            // For example count 0, baseId 4 and offset 2 give Id 6.
            row.set(("Id"), Strings.valueOf((count > 0) ? count : baseId + offset));
            return !hasNoValues;
        }
        else
        {
            // Without a header, columns with no valid position are set to null explicitly, and the
            // Id depends on whether the table is defined.
            for (int columnCount = 0; columnCount < columns.size(); columnCount++)
            {
                TableColumn col = columns.get(columnCount);
                columnIndex = col.getAttribute("other:ColumnIndex");
                if (Strings.isInteger(columnIndex) && Strings.parseInt(columnIndex) > -1)
                {
                    value = formatByColumnType(col, row.getAt("excel:_", Strings.parseInt(columnIndex)));
                    //we want to know if there are some values to treat the row as empty or not.
                    if (!Strings.isEmpty(value))
                    {
                        value = convertCellValue(col, value);

                        row.set(col.getName(), value);
                        hasNoValues = false;
                    }
                }
                else
                {
                    row.set(col.getName(), null);
                }
            }

            // An Id is chosen only for rows with values, and if no rule below applies the row is
            // treated as empty.
            if (hasNoValues == false)
            {
                // A baseId already at or above offset is taken as the sheet row directly.
                if (baseId >= offset)
                {
                    row.set("Id", baseId + "");
                }
                else if (count > 0 && !isDefinedTable)
                {
                    // For ordinary tables a positive running count is used next.
                    row.set("Id", count + "");
                }
                else if (isDefinedTable)
                {
                    // Defined tables shift by the offset; for example baseId 3 and offset 5 give
                    // Id 7.
                    row.set("Id",(baseId -1) + offset +"");
                }
                else
                {
                    hasNoValues = true;

                }
            }
        }
        return !hasNoValues;
    }

    /**
     * Formats a cell as Date&Time for timestamp columns, Number for decimal columns and Text
     * otherwise; a column format of "@" or "General" returns the value unchanged.
     */
    private String formatByColumnType(TableColumn col, String value)
    {
        String columnType = "Text";

        if (col.getDataType() == Types.TIMESTAMP)
        {
            columnType = "Date&Time";
        }
        else if( Strings.equalsIgnoreCase(col.getAttribute("other:calculateddatatype"), "decimal"))
        {
            columnType = "Number";
        }

        String columnFormat = col.getAttribute("other:columnformat");
        if (Strings.equalsIgnoreCase(columnFormat, "@") || Strings.equalsIgnoreCase(columnFormat, "General"))
        {
            return value;
        }

        return DataTypeMapper.format(columnType, columnFormat, value, false);
    }

    /**
     * Applies type-specific conversions after formatting: serial numbers to dates for DATE, day
     * fractions to times for TIME, and currency parsing for Currency columns.
     */
    private String convertCellValue(TableColumn col, String value) throws ContextException {
        if (col.getDataType() == Types.DATE)
        {
            value = excelSerialToDate(value);
        }
        else if (col.getDataType() == Types.TIME)
        {
            value = parseTimeValue(value);
        }
        else if (!Strings.isEmpty(value) && Strings.equalsIgnoreCase(col.getAttribute("other:calculateddatatype"), "Currency"))
        {
            value = Strings.parseCurrency(value);
        }
        return value;
    }

    /**
     * Turns a whole-number Excel serial date into a date by counting days from 1899-12-30, so
     * serial 2 gives 1900-01-01; text that is not an integer, such as "45000.5" or a date string,
     * is returned unchanged.
     */
    private String excelSerialToDate(String value) throws ContextException
    {
        int serialDate;
        try
        {
            serialDate = Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            // not a valid integer, do not convert
            return value;
        }

        // Excel serial dates count the days from 1899-12-30
        DateTimeValue excelDate = DateTimeValue.parse("1899-12-30");
        excelDate.addDays(serialDate);

        return excelDate.toString();
    }

    /**
     * Reads a TIME cell. Text in the form HH:mm or HH:mm:ss is returned as it stands. Otherwise
     * the value is read as a fraction of a day, and null is returned when it cannot be parsed.
     */
    private String parseTimeValue(String value)
    {
        try
        {
            // Only used to check the format; if parsing succeeds the original text is returned,
            // not a reformatted one.
            DateTimeValue.parseExact(value, "HH:mm[:ss]");

            return  value;
        }
        catch(ContextException e)
        {
            // not a time text, read it as a fraction of a day
        }


        double proportionOfDay;
        try
        {
            // -1 is the default for unparseable text, so a real value of -1 is also treated as
            // invalid and gives null.
            proportionOfDay = Strings.toDouble(value, -1.0);
            if (proportionOfDay == -1)
            {
                return null;
            }

        }
        catch(ContextException e)
        {
            return null;
        }

        // Each unit is taken from the fractional remainder of the one above; for example 0.5 gives
        // 12 hours with no remainder and is returned as "12:00:00.0".
        double totalHours = proportionOfDay*24;
        double hoursRemaining = totalHours % 1.0;

        double totalMinutes = hoursRemaining * 60;
        double minutesRemaining = totalMinutes % 1.0;

        double totalSeconds = minutesRemaining * 60;
        double secondsRemaining = totalSeconds % 1.0;

        double totalMilliseconds = secondsRemaining * 1000;
        // The milliseconds part is rounded to a whole number, and "1000" is the one case carried
        // over below.
        String totalMillisecondsFormatted = String.format("%.0f", totalMilliseconds);

        // Rounding can turn a remainder just under one second into "1000" ms. That case is carried
        // into the seconds instead (and on into the minutes and hours at 60), and the milliseconds
        // part is left blank.
        if (Strings.equalsIgnoreCase(totalMillisecondsFormatted, "1000"))
        {
            totalSeconds = totalSeconds+1;
            totalMillisecondsFormatted = "";
            if (totalSeconds >= 60)
            {
                totalSeconds = totalSeconds - 60;
                totalMinutes = totalMinutes + 1;
            }
            if (totalMinutes >= 60)
            {
                totalMinutes = totalMinutes - 60;
                totalHours = totalHours + 1;
            }
        }

        // Hours are not padded, while minutes and seconds get a leading zero below 10.
        return (int)totalHours + ":"
                + (totalMinutes < 10 ? "0" : "") + (int)totalMinutes + ":"
                + (totalSeconds < 10 ? "0" : "") + (int)totalSeconds + "."
                + totalMillisecondsFormatted;
    }

    /**
     * Appends a "/Range(address='...')" segment to url: a single row from column A to offsetCol,
     * or to the column at the columncount attribute, when beginRow is positive, otherwise the
     * defined range, otherwise a block from the first data row to offsetCol and offsetRow.
     */
    protected void appendRangeAddress(StringBuilder url, String rangeAddress, int beginRow, String offsetCol, String offsetRow, TableColumn col) throws ContextException
    {
        if (hasHeader)
        {
            // For example beginRow 5 and offsetCol "D" append "/Range(address='a5:D5')".
            if (beginRow > 0)
            {
                if (!Strings.isEmpty(offsetCol))
                {
                    url.append("/Range(address='").append("a").append(beginRow)
                            .append(":").append(offsetCol).append(beginRow).append("')");
                }
                else
                {
                    // Without an offset column, the last column is taken from the column count
                    // attribute, defaulting to 1 which is column A.
                    String colName = CellAddress.columnName(Strings.toInt(col.getAttribute("other:columncount"), 1));
                    url.append("/Range(address='").append("a").append(beginRow)
                            .append(":").append(colName).append(beginRow).append("')");
                }
            }
            else
            {
                // A given rangeAddress wins over the computed block and is lowercased as sent.
                if (!Strings.isEmpty(rangeAddress))
                {
                    //defined tables case.
                    url.append("/Range(address='").append(rangeAddress.toLowerCase()).append("')");
                }
                else
                {
                    // With a header the block starts at the header row, so the header is read
                    // along with the data.
                    url.append("/Range(address='").append("A").append(headerIndex).append(":")
                            .append(offsetCol).append(offsetRow).append("')");
                }
            }
        }
        else
        {
            if (beginRow > 0)
            {
                if (!Strings.isEmpty(offsetCol))
                {
                    url.append("/Range(address='").append("a").append(beginRow)
                            .append(":").append(offsetCol).append(beginRow).append("')");
                }
                else
                {
                    String colName = CellAddress.columnName(Strings.toInt(col.getAttribute("other:columncount"), 1));
                    url.append("/Range(address='").append("a").append(beginRow)
                            .append(":").append(colName).append(beginRow).append("')");
                }
            }
            else
            {
                if (!Strings.isEmpty(rangeAddress))
                {
                    //defined tables case.
                    url.append("/Range(address='").append(rangeAddress.toLowerCase()).append("')");
                }
                else
                {
                    // Without a header the block always starts at A1; this is the only difference
                    // from the header branch.
                    url.append("/Range(address='").append("A1").append(":")
                            .append(offsetCol).append(offsetRow).append("')");
                }

            }
        }
    }


    /**
     * Sets externalToken on given row.
     */
    protected void setExternalToken(ExcelRowData row, ExcelTableInfo tableInfo)
            throws ContextException
    {
        String externalTenantId;

        // The table's tenant id wins when table info is present; otherwise the row's own
        // externalTenantId is used.
        if (tableInfo != null)
        {
            externalTenantId = tableInfo.get("other:tenantid");
        }
        else
        {
            externalTenantId = row.get("externalTenantId");
        }

        String externalToken = null;

        if (!Strings.isEmpty(externalTenantId))
        {
            externalToken = getExternalToken(externalTenantId);
        }

        // Always written, so a row with no external tenant gets a null externalToken.
        row.set("externalToken", externalToken);
    }

    /**
     * Retrieves or refreshes token needed for calls to the external tenant.
     */
    protected String getExternalToken(String externalTenantSpecified) throws ContextException
    {
        String scope = null;
        boolean useProvidedProps = false;
        // Uses the shared cache and no scope, so tokens are cached per tenant under a key ending
        // in ":".
        return resolveToken(externalTenantSpecified, scope, useProvidedProps);
    }

    /**
     * Returns an access token for the tenant and scope, taking it from the cache while it is still
     * valid and otherwise requesting a new one; the cache entry is rewritten on every call.
     */
    protected String resolveToken(String externalTenantSpecified, String scope, boolean useProvidedProps) throws ContextException
    {
        String tenantSpecified = Strings.ifEmpty(externalTenantSpecified, "common");
        String scopeSpecified = Strings.ifEmpty(scope, "");

        // Cache key such as "common:" when no tenant and no scope are given, or "tenant:scope"
        // otherwise.
        String externalId = tenantSpecified + ":" + scopeSpecified;

        // With useProvidedProps the token is kept per connection, otherwise in the cache shared
        // across connections.
        SessionCache cacheInfo =
                useProvidedProps
                        ? TableLoader.getConnectionCache(connectionContext)
                        : TableLoader.getSharedCache(connectionContext);

        Hashtable tenantValues = (Hashtable) TableLoader.getCacheValue(cacheInfo, "externalIdToData");
        tenantValues = tenantValues != null ? tenantValues : new Hashtable();
        String[] cachedValue;
        // Each entry is an array of the token, the time it was generated and its lifetime in
        // seconds, as returned by requestToken.
        if (!tenantValues.containsKey(externalId))
        {
            cachedValue = requestToken(tenantSpecified, scopeSpecified);
        }
        else
        {
            cachedValue = refreshTokenIfExpired(tenantSpecified, (String[]) tenantValues.get(externalId), scopeSpecified);
        }

        // The map is stored back after each call so a refreshed token replaces the old entry.
        tenantValues.put(externalId, cachedValue);
        TableLoader.setCacheValue(cacheInfo, "externalIdToData", tenantValues);
        return cachedValue[0] ;
    }

    /**
     * Verifies token fetched from cache is valid and retrieves a new token if needed.
     */
    private String[] refreshTokenIfExpired(String tenantId, String[] tokenFromCache, String scope) throws ContextException
    {
        // Relies on the array layout from requestToken: index 1 is the generation time and index 2
        // the lifetime in seconds.
        String cacheGenDate = tokenFromCache[1];
        String cacheLength = tokenFromCache[2];

        DateTimeValue cacheValidDate = DateTimeValue.parse(cacheGenDate);
        cacheValidDate.addSeconds(Integer.parseInt(cacheLength));

        DateTimeValue curDate = DateTimeValue.now();

        // The token counts as expired once generation time plus lifetime is before now; for
        // example generated at 10:00:00 with 3600 seconds it is reused until 11:00:00.
        boolean valueExpired = cacheValidDate.compareTo(curDate) < 0;
        return valueExpired ? requestToken(tenantId, scope) : tokenFromCache;
    }

    /**
     * Requests a new external token from Microsoft.
     *
     * @return the token, the time it was generated and its lifetime
     */
    private String[] requestToken(String tenantId, String scope) throws ContextException
    {

        // The token endpoint is chosen per tenant, and the listed request and response fields are
        // masked so secrets are not written out with the request.
        HttpRequestSpec tokenSpecs = TableLoader.createTokenSpec(connection);
        tokenSpecs.setUrl(Strings.format(OAuthUrls.TOKEN_URLS[1], new String[]{tenantId}));
        tokenSpecs.setContentType("application/x-www-form-urlencoded");
        tokenSpecs.setRequestFieldsToMask("client_id,client_secret,refresh_token");
        tokenSpecs.setMaskRequest(true);
        tokenSpecs.setResponseFieldsToMask("access_token,refresh_token");
        tokenSpecs.setMaskResponse(true);

        HttpRequest tokenRequest = new HttpRequest(tokenSpecs);
        String externalToken;

        // OAuth settings come from the connection's properties copied into a fresh item, which are
        // then checked below.
        ExcelRowData params = connectionContext.createItem();
        TableLoader.applyConnectionProperties(params, connection);

        //authentication callbacks are only needed for desktop apps
        if (Strings.toBoolean(params.get("IsCDataApp"), false))
        {
            params.set("UseCDataCallback", "true");
        }

        // get the app-specific properties used for the callbacks
        CallbackConfig.apply(connection, params,
            "OqTcitysdpMbXadshLVeVkCygzotnsaeHkFnpSU8IIjvCa5AaxqVKSWnPBzE2T+w",
            "ALUr+7oWreMOn/2PjEp8Zmvvr+qCRk70rY4hIR6ZeaM=",
            "http://localhost:33333");

        String clientId = params.get("client_id");
        String clientSecret = params.get("client_secret");
        String jwtCertStore = connection.getProperty("oauthjwtcert");
        String refreshToken = params.get("refresh_token");

        // if no client credentials flow, the client id and refresh token are required
        boolean usesClientCert = OAuthHelper.usesClientCredentials(connection);
        // A client id is always needed, plus either a secret or a JWT certificate, plus a refresh
        // token unless the client credentials flow is used; the error message lists the properties
        // for the flow in use.
        if (Strings.isEmpty(clientId)
            || (Strings.isEmpty(clientSecret)
                && Strings.isEmpty(jwtCertStore))
            || (!usesClientCert
                && Strings.isEmpty(refreshToken)))
        {
            throw ErrorFactory.create(
                "500",
                "The connection properties [{0}] are required to perform this operation.",
                usesClientCert
                    ? "OAuthClientId, OAuthClientSecret / OAuthJWTCert"
                    : "OAuthClientId, OAuthClientSecret, OAuthRefreshToken");
        }

        tokenRequest.addParameter("client_id", clientId);
        if (usesClientCert)
        {
            // client credentials flow
            tokenRequest.addParameter("grant_type", "client_credentials");
        }
        else
        {
            // get a new access token using the refresh token
            tokenRequest.addParameter("prompt", "select_account");
            tokenRequest.addParameter("grant_type", "refresh_token");
            tokenRequest.addParameter("refresh_token", refreshToken);
        }
        // A certificate, when configured, replaces the client secret with a signed client
        // assertion.
        if (Strings.isEmpty(jwtCertStore))
        {
            tokenRequest.addParameter("client_secret", clientSecret);
        }
        else
        {
            tokenRequest.addParameter("client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
            tokenRequest.addParameter("client_assertion", buildClientAssertion(clientId, tenantId, params));
        }
        if (!Strings.isEmpty(scope))
        {
            // specify a scope for the request
            tokenRequest.addParameter("scope", scope);
        }

        String jsonData = "";

        try
        {
            HttpExecutor executor = new HttpExecutor();
            // Any send failure is rethrown as a 500 ContextException with the original message,
            // and the request is disposed either way.
            jsonData = executor.send(tokenRequest, "POST");
        }
        catch (ContextException ex)
        {
            throw new ContextException("500", Strings.errorMessage(ex));
        }
        finally
        {
           tokenRequest.dispose();
        }

        JsonReader json = new JsonReader();
        json.setConfig("StringProcessingOptions=3");
        json.setInput(jsonData);
        // Reads access_token and expires_in from the JSON response; the generation time recorded
        // is taken after the response arrives.
        json.selectPath("/json/access_token");
        externalToken = json.getValue();

        String genDate = String.valueOf(DateTimeValue.now());
        json.selectPath("/json/expires_in");
        String length = json.getValue();

        // Order must match what refreshTokenIfExpired reads: token, generation time, lifetime.
        return new String[]
        {
                externalToken, genDate, length
        };
    }

    /**
     * Builds client_assertion token using JWT certificate
     * @return client_assertion for OAuth token request
     * @throws ContextException
     */
    private String buildClientAssertion(String clientId, String tenantId, ExcelRowData params) throws ContextException
    {
        // The certificate settings come from the token request's OAuth settings. A missing
        // store or subject, or a non-positive store type, fails before any signing.
        int certStoreType = Strings.parseStoreType(params.get("jwt_cert_store_type"));
        String certStore = params.get("jwt_cert_store");
        String certStorePass = params.get("jwt_cert_store_password");
        String certSubject = params.get("jwt_cert_subject");

        // A missing store or subject, or a store type that is not positive, fails before any
        // signing.
        if (Strings.isEmpty(certStore)
            || Strings.isEmpty(certSubject)
            || certStoreType <= 0)
        {
            throw ErrorFactory.create(
                "OAuthException",
                "The OAuthJWTCert, OAuthJWTCertType, OAuthJWTCertSubject properties must be specified.");
        }

        // The assertion is the base64url header and claims joined by ".", followed by the
        // base64url signature of exactly that joined text.
        String jwtHeader = Strings.base64UrlEncode(buildJwtHeader());
        String jwtClaims = Strings.base64UrlEncode(buildJwtClaims(clientId, tenantId));

        // Compose the unsigned token
        String unsignedToken = jwtHeader + '.' + jwtClaims;

        // the JWT must be signed using the X509 certificate
        byte[] signatureBytes = signJwt(
            unsignedToken,
            certStoreType, certStore, certStorePass, certSubject);

        String signature =
            Strings.base64UrlEncodeBytes(signatureBytes);

        return jwtHeader + '.' + jwtClaims + '.' + signature;
    }

    /**
     * Creates the header for the JWT token
     */
    private String buildJwtHeader() throws ContextException
    {
        // Header for an RS256-signed token that names the signing certificate by its thumbprint in
        // x5t.
        JsonBuilder jwtHeaderBuilder = new JsonBuilder();

        jwtHeaderBuilder.put("json/typ", "JWT", JsonValueType.STRING);
        jwtHeaderBuilder.put("json/alg", "RS256", JsonValueType.STRING);
        jwtHeaderBuilder.put("json/x5t", OAuthHelper.certificateThumbprint(connection), JsonValueType.STRING);

        return jwtHeaderBuilder.toString();
    }

    /**
     * Creates the claims for the JWT token
     */
    private String buildJwtClaims(String clientId, String tenantId) throws ContextException
    {
        // Claims for the client assertion: the tenant's token endpoint as audience, the client id
        // as issuer and subject, and a unique jti.
        JsonBuilder claims = new JsonBuilder();

        long expirationDate = 60 * 60; // one hour
        long currentTime = DateTimeValue.now().toEpochSeconds();

        String audience = GraphEndpoint.SIGN_IN_URL + tenantId + "/oauth2/token";
        String issuer = clientId;

        String issuedAt = (currentTime) + "";
        // The token expires one hour after issue; for example iat 1000 gives exp 4600.
        String validUntil = (currentTime + expirationDate) + "";
        String subject = clientId;
        // Taken from a second clock read, so nbf can be a second later than iat if the clock ticks
        // between the calls.
        String notValidBefore = (DateTimeValue.now().toEpochSeconds()) + "";
        String jwtIdentifier = Strings.newGuid();

        claims.put("json/aud", audience, JsonValueType.STRING);
        claims.put("json/iss", issuer, JsonValueType.STRING); // client_id
        claims.put("json/iat", issuedAt, JsonValueType.NUMBER);
        claims.put("json/exp", validUntil, JsonValueType.NUMBER);
        claims.put("json/sub", subject, JsonValueType.STRING);
        claims.put("json/nbf", notValidBefore, JsonValueType.NUMBER);

        // jti is required to prevent replay attacks
        claims.put("json/jti", jwtIdentifier, JsonValueType.STRING); // <-- Guid

        return claims.toString();
    }

    /**
     * Signs the given text with the certificate from the configured store.
     *
     * @return Signed text
     * @throws ContextException
     */
    private static byte[] signJwt(String stringToSign, int certStoreType, String certStore, String certStorePass, String certSubject)
            throws ContextException
    {
        Object tempFile  = null;
        // Signs the text with the certificate named by subject in the given store and returns the
        // raw signature bytes.
        DataSigner signer = new DataSigner();
        signer.setInputFormat(2);
        // With no store password the certificate is opened with an empty password and the internal
        // security API option.
        if(Strings.isEmpty(certStorePass))
        {
            signer.setCertificateWithOptions(certStoreType, certStore,"", certSubject, "UseInternalSecurityAPI=true");
        }
        else
        {
            signer.setCertificate(certStoreType, certStore, certStorePass, certSubject);
        }

        signer.setInputText(stringToSign);
        signer.sign();
        return signer.getOutput();
    }
}
