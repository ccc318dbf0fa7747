/*
 * Builds the table catalog for an Excel Online connection. process reads metadata to choose the
 * drive, lists workbooks through a listing query driven by requestParams, then queues one
 * worksheet fetch per workbook on a FetchQueue. Worker callbacks store each fetch's tables in
 * itemsByIndex under that workbook's index and bump completedCount, and waitForCompletion polls
 * until the count reaches itemCount. defineTables then commits user-defined tables from the
 * DefineTables property, followed by one table per sheet, each as a row through defineTable.
 * Shared workbooks from another tenant get a tenant id resolved through OpenID discovery and
 * cached in the connection's state store.
 */
package NordeLio;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class ExcelOnlineTableSource extends SchemaBuilderBase implements ExecutionListener, RequestSource 
{
	/**
	 * Shared by every defineTable call as the set of names handed to uniqueName.
	 */
	private Hashtable usedTableNames = new Hashtable();
	private String catalogName;
	private String schemaName;
	
	/**
	 * Sheet tables per workbook, keyed by the index given when its fetch was queued; it is written
	 * from worker callbacks, and Hashtable's methods are synchronized.
	 */
	private final Hashtable<Integer, Vector<TableInfo>> itemsByIndex = new Hashtable<Integer, Vector<TableInfo>>();
	/**
	 * Counts fetches that reported either done or failed; it is incremented from worker callbacks
	 * and compared against itemCount by waitForCompletion.
	 */
	private AtomicInteger completedCount = new AtomicInteger(0);
	private Exception firstError = null;
	/**
	 * Next workbook index; it is incremented only on the calling thread as each fetch is queued,
	 * so indices run from 0 to itemCount-1 without gaps.
	 */
	private int itemCount = 0;
	
	@Override
	public String getDescription() 
	{
		return null;
	}
	
	
	@Override
	public void process(RequestContext cs) throws ContextException
	{
		if (!TableLoader.shouldLoad(cs))
		{
			return;
		}
		
		initialize(cs);
		
		catalogName = connection.getCatalog();
		schemaName = requestParams.get("SchemaName");
		if (Strings.isEmpty(schemaName))
		{
			schemaName = connection.getSchema();
		}
		
		// A schema named ExcelOnline, in any case, ends processing here with no tables defined.
		if (Strings.equalsIgnoreCase(schemaName, "ExcelOnline"))
		{
			return;
		}
		
		boolean isSharedDoc = usesSharePointSite(connection);
		String driveId = null;
		String listId = null;
		String siteId = null;
		
		ExcelRowData metaData = null;
	
		try
		{
			metaData = TableLoader.getMetadata(cs, catalogName, schemaName);
			if (metaData != null)
			{
				boolean isUsersOneDrive = Strings.toBoolean(metaData.get("IsUsersOneDrive"), false);
				boolean isDefaultDrive = !Strings.isEmpty(requestParams.get("Drive"));
				
				// Drive, list and site ids from metadata are used only for a SharePoint site, or
				// when the drive is not the user's OneDrive and a Drive or SharepointURL parameter
				// is given; otherwise they stay null and driveUrl receives null.
				if (isSharedDoc || (!isUsersOneDrive && (isDefaultDrive || !Strings.isEmpty(requestParams.get("SharepointURL")))))
				{
					driveId = metaData.get("DriveId");
					listId = metaData.get("ListId");
					siteId = metaData.get("SiteId");
				}
			}
		}
		catch (Exception ex)
		{
			// Only the message and the original cause are kept, not the caught exception itself.
			throw new ContextException("ExcelOnlineTableMetadata", Strings.errorMessage(ex), ex.getCause());
		}
		
		ArrayList mainFiles = new ArrayList();
		// The listing query run by addWorkbookItems reads requesttype, url and repeatelementxpath
		// from requestParams, so these must be set before each call.
		requestParams.set("requesttype", "GET");
		
		// A site with both ids lists its document library items, whose workbooks sit under
		// driveItem; otherwise the drive is searched with the query .xls.
		if (isSharedDoc && (!Strings.isEmpty(siteId) && !Strings.isEmpty(listId)))
		{
			requestParams.set("url", buildListItemsUrl(siteId, listId));
			requestParams.set("repeatelementxpath", "/json/value/driveItem");
		}
		else
		{
			requestParams.set("url", driveUrl(driveId) + "/root/search(q='.xls')");
			requestParams.set("repeatelementxpath", "/json/value");
		}
		
		// With no metadata, or with OnlyListSharedDocs true, the user's own workbooks are not
		// listed.
		if (metaData != null && !Strings.toBoolean(metaData.get("OnlyListSharedDocs"), false))
		{
			addWorkbookItems(mainFiles, false);
		}	
		
		ArrayList sharedWithUser = new ArrayList();
		
		// seek any shared workbooks if possible
		requestParams.set("repeatelementxpath", "/json/value");
		// Shared workbooks are listed only when showShared is set and the metadata marks the drive
		// as the user's OneDrive; the xpath reset above replaces the driveItem path set by the
		// site branch.
		if (showShared && (metaData != null && Strings.toBoolean(metaData.get("IsUsersOneDrive"), false)))
		{
			String sharedQSuffix = showExternalShared ? "?allowexternal=true" : "";
			requestParams.set("url", GraphEndpoint.BASE_URL + "me/drive/sharedWithMe" + sharedQSuffix);
			addWorkbookItems(sharedWithUser, true);		
		}
		
		String idTag = "id";
		// Worker count comes from MaxThreads and is 5 when unset.
		int maxThreads = Strings.toInt(connection.getProperty("MaxThreads"), 5);
		FetchQueue executor = new FetchQueue(this, maxThreads);
		
		try
		{
			// do user's files
			for(ExcelRowData itemDetail : (ArrayList<ExcelRowData>) mainFiles)
			{
				queueSheetFetch(itemDetail, driveId, idTag, executor, itemCount++, null);
			}
			
			// waitForCompletion compares against the running itemCount, so this waits for every
			// fetch queued so far.
			waitForCompletion();
			
			String drivid = driveId;
			// do shared files
			for(ExcelRowData sharedItemDetail : (ArrayList<ExcelRowData>) sharedWithUser)
			{
				// Items carrying a remote drive id are fetched from that drive by remoteItem_id;
				// drivid and idTag then stay set for the items that follow.
				if (sharedItemDetail.get("remoteItem_parentReference_driveId") != null)
				{
					drivid = sharedItemDetail.get("remoteItem_parentReference_driveId");
					idTag = "remoteItem_id";
					
					if (showExternalShared)
					{
						// The item's tenant settings are placed in requestParams before queueing,
						// because queueSheetFetch fills the task's params from requestParams; each
						// such fetch is awaited before the next item is handled.
						String msTenantId = resolveExternalTenant(sharedItemDetail);
						queueSheetFetch(sharedItemDetail, drivid, idTag, executor, itemCount++, msTenantId);
						waitForCompletion();
					}
					else
					{
						queueSheetFetch(sharedItemDetail, drivid, idTag, executor, itemCount++, null);
					}
				}
				else
				{
					queueSheetFetch(sharedItemDetail, drivid, idTag, executor, itemCount++, null);
				}
			}			
			
			waitForCompletion();
			// Tables are defined before any recorded error is thrown, so sheets from successful
			// fetches are still committed.
			defineTables();
			
			if (firstError != null)
			{
				throw ErrorFactory.wrap(firstError);
			}
		}
		finally
		{
			// Runs on every path, including failures while fetching or defining tables.
			executor.shutdown();
		}
	}
	
	
	private void addWorkbookItems(ArrayList workbooks, boolean usesRemoteDriveItem) throws ContextException
	{
		// A WorkbookID list skips the listing query: each comma-separated id becomes an item whose
		// id and name are both that id.
		String workbookIds = connection.getProperty("WorkbookID");
		
		if (!Strings.isEmpty(workbookIds))
		{
			String[] individualIds = Strings.split(workbookIds, ",");
			
			for (String wbId : individualIds)
			{
				ExcelRowData rd = connectionContext.createItem();
				rd.set("id", wbId);
				rd.set("name", wbId);
				workbooks.add(rd);
			}
		}
		else
		{
			String workbookFolderPath = connection.getProperty("Workbook");
			
			ExcelTableQuery tq = new ExcelTableQuery();
			ArrayList matchingWorkbooks;
			
			try
			{
				matchingWorkbooks = listWorkbooks(connectionContext, requestParams, tq);
			}
			catch (Exception ex)
			{
				String msg = Strings.errorMessage(ex);
				throw ErrorFactory.create("500", "Error while listing workbooks for drive: {0}", msg);
			}
			
			// The Workbook property filters the listing by comma-separated names or ids, compared
			// ignoring case.
			if (!Strings.isEmpty(workbookFolderPath))
			{
				Hashtable ht = new Hashtable();
				
				String[] workbookNames = Strings.split(workbookFolderPath, ",");
				
				for (ExcelRowData erd : (ArrayList<ExcelRowData>) matchingWorkbooks)
				{
					String wbName = erd.get("name");
					// Shared listings carry the workbook id in remoteItem_id.
					String wbIdField = usesRemoteDriveItem ? "remoteItem_id" : "id";
					
					String wbId = erd.get(wbIdField);
					
					for (String pattern : workbookNames)
					{
						if (Strings.equalsIgnoreCase(pattern, wbName) || Strings.equalsIgnoreCase(pattern, wbId))
						{
							// Keyed by id, so a workbook matched by several patterns is added only
							// once; the Hashtable's enumeration order need not follow the listing
							// order.
							ht.put(wbId, erd);
						}
					}							
				}
				
				// then add in
				Enumeration keys = ht.keys();
				
				while (keys.hasMoreElements())
				{
					String key = (String) keys.nextElement();
					workbooks.add(ht.get(key));
				}
			}
			else
			{
				workbooks.addAll(matchingWorkbooks);
			}
			
			removeNonWorkbooks(workbooks, usesRemoteDriveItem);
		}
	}
	
	
	private Hashtable<String, TableSpec> parseDefineTables() throws ContextException
	{
		// support for pre-defined tables either by simple name or by spec
		// such as workbook!range
		Hashtable<String, TableSpec> definedTables = new Hashtable<String, TableSpec>();
		String tableDefinitions = connection.getProperty("DefineTables");
		
		if (!Strings.isEmpty(tableDefinitions))
		{
			String[] definitions = Strings.split(tableDefinitions, true, ","); 
			
			if (definitions.length > 0)
			{
				for(String td : definitions)
				{
					String[] pair = Strings.split(td, false, "="); 
					
					// pair[0]: table name, pair[1]: source specifier
					if (pair.length == 2 && !Strings.isEmpty(pair[0]) && !Strings.isEmpty(pair[1]))
					{
						TableSpecDefinition spec = null;
						
						try
						{
							spec = SpecParser.parse(pair[1]);
						}
						catch (Exception ex)
						{
							throw new ContextException("DefineTables", Strings.errorMessage(ex));
						}
						
						if (spec == null)
						{
							throw ErrorFactory.create("DefineTables", "Error while parsing specification for DefineTables");
						}
						
						// only take definitions for this database
						if ((Strings.isEmpty(spec.catalogName()) || Strings.equalsIgnoreCase(spec.catalogName(), catalogName))
							&&	(Strings.isEmpty(spec.schemaName()) || Strings.equalsIgnoreCase(spec.schemaName(), schemaName)))
						{
							String definedTable;
							
							// if no catalog/schema in the spec, use pair[1] value
							if (Strings.isEmpty(spec.catalogName()) && Strings.isEmpty(spec.schemaName()))
							{
								definedTable = pair[1];
							}
							else
							{
								// A spec naming a catalog or schema uses its spec part as the
								// source, or the whole right side when that part is empty.
								definedTable = Strings.isEmpty(spec.spec()) ? pair[1] : spec.spec();
							}
							
							TableSpec ts;
							
							// Example: pair[1] of Book1_Sheet1!A1:C10, with no catalog or schema,
							// splits at the last '!' into source Book1_Sheet1 and range A1:C10;
							// '!' is used over '#' when both appear.
							if (definedTable.contains("!") || definedTable.contains("#"))
							{
								// calc range
								try
								{
									String rangeOperator = definedTable.contains("!") ? "!" : "#";
									String range = definedTable.substring(definedTable.lastIndexOf(rangeOperator) + 1);
									definedTable = definedTable.substring(0, definedTable.lastIndexOf(rangeOperator));
									ts = new TableSpec(definedTable, range);
								}
								catch (Exception ex) 
								{
									ts = new TableSpec(definedTable, "");
								}
							}
							else
							{
								ts = new TableSpec(definedTable, "");
							}
							
							// key is table name
							definedTables.put(pair[0], ts);
						}
					}
				}
			}
		}
		
		return definedTables;
	}
	
	
	
	/**
	 * Runs the listing query and returns its rows; if any errors were collected, the last one is
	 * thrown instead.
	 */
	protected static ArrayList<ExcelRowData> listWorkbooks(RequestContext cc, ExcelRowData params, ExcelTableQuery fromTable) throws Exception
	{
		ArrayList<ExcelRowData> list = null;
		
			ListingQuery qh = new ListingQuery(fromTable, cc, params);
			QueryRunner qr = new QueryRunner(qh);
			
			qr.run();
			
			List<ContextException> errs = qr.errors();
			list = (ArrayList<ExcelRowData>) qr.results();
			
			if (errs.size() != 0)
			{
				ContextException ex = errs.get(errs.size() - 1);
				throw ex;
			}
		
		return list;
	}
	
	
	/**
	 * Returns the tenant id of a shared item's site only when it differs from the signed-in user's
	 * tenant and is known, after storing it as externalTenantId and calling setExternalToken; in
	 * every other case externalToken is cleared and null is returned.
	 */
	public String resolveExternalTenant(ExcelRowData sharedDoc) throws ContextException
	{
		String driveTenant = tenantDomainFromSiteUrl(sharedDoc.get("remoteItem_sharepointIds_siteUrl"));
		driveTenant = lookupTenantId(driveTenant);
		String connTenant = resolveUserTenant();
		boolean differentTenant = !Strings.equalsIgnoreCase(driveTenant, connTenant);
		
		if (differentTenant)
		{
			if (!Strings.isEmpty(driveTenant))
			{
				requestParams.set("externalTenantId", driveTenant);
				setExternalToken(requestParams, null);
			}
			else
			{
				driveTenant = null;
				requestParams.set("externalToken", null);
			}
		}
		else
		{
			driveTenant = null;
			requestParams.set("externalToken", null);
		}
		
		return driveTenant;
	}


	private String resolveUserTenant() throws ContextException
	{
		// The user's tenant id is read from the state store. When it is empty, it is derived from
		// the root site URL through OpenID discovery and stored, so later calls skip both
		// requests.
		String connTenant = (String) TableLoader.getState(TableLoader.getStateStore(connectionContext), "userTenantId");

		if (Strings.isEmpty(connTenant))
		{
			String connResource = fetchSharePointRootUrl(); // GET /sites/root
			connResource = tenantDomainFromSiteUrl(connResource);
			connTenant = fetchTenantIdFromOpenId(connResource);
			TableLoader.putState(TableLoader.getStateStore(connectionContext), "userTenantId", connTenant);
		}
		
		return connTenant;
	}

	
	private String lookupTenantId(String tenantDomain) throws ContextException
	{
		if (tenantDomain == null) return null;
		
		StateStore ss = TableLoader.getStateStore(connectionContext);
		Map knownFileTenants = (Map) TableLoader.getState(ss, "fileTenantData");
		if (knownFileTenants == null) knownFileTenants = new HashMap();
		String msTenantId;
		
		// Results are cached per domain in fileTenantData, null ones included, so each domain is
		// queried once per state store.
		if (!knownFileTenants.containsKey(tenantDomain))
		{
			msTenantId = fetchTenantIdFromOpenId(tenantDomain);
			knownFileTenants.put(tenantDomain, msTenantId);
			TableLoader.putState(ss, "fileTenantData", knownFileTenants);
		}
		else
		{
			msTenantId = (String) knownFileTenants.get(tenantDomain);
		}
		
		return msTenantId;
	}
	
	
	private String fetchSharePointRootUrl() throws ContextException
	{
		HttpRequestSpec rb = new HttpRequestSpec();
		rb.setUrl(GraphEndpoint.BASE_URL + "sites/root");
		rb.setContentType("application/json");
		// Uses the bearer token held in requestParams.
		rb.setAuthorization("Bearer " + requestParams.get("token"));
		
		HttpRequest hc = new HttpRequest(rb);
		HttpExecutor he = new HttpExecutor();
		
		String responseText = null;
		
		try
		{
			responseText = he.send(hc, "GET");
		}
		catch (ContextException cex)
		{
			String msg = Strings.errorMessage(cex);
			throw new ContextException("500", msg);
		}
		finally
		{
			hc.dispose();
		}
		
		JsonReader jr = new JsonReader();
		jr.setConfig("StringProcessingOptions=3");
		
		String siteUrl = null;
		
		try
		{
			jr.setInput(responseText);
			jr.selectPath("/json/webUrl");
			siteUrl = jr.getValue();
		}
		catch (Exception ex)
		{
			// A send failure above is rethrown as a 500 error, while a response without a readable
			// webUrl yields null.
			return null;
		}
		
		return siteUrl;
	}
	
	
	private String tenantDomainFromSiteUrl(String siteUrl)
	{
		String tenantDomain = null;
		
		if (!Strings.isEmpty(siteUrl) && siteUrl.length() > "https://".length())
		{
			String resourcePath = siteUrl.substring("https://".length());
			String[] tokens = Strings.split(resourcePath, true, ".sharepoint.com");
			
			if (tokens != null && tokens.length > 0)
			{
				tenantDomain = tokens[0];
				tokens = Strings.split(tenantDomain, true, "-my");
				
				if (tokens != null && tokens.length > 0)
				{
					tenantDomain = tokens[0];
				}
			}
		}
		
		if (!Strings.isEmpty(tenantDomain)) tenantDomain += ".onmicrosoft.com";
		return tenantDomain; 
	}
	

	
	/**
	 * Any request or parse failure is swallowed and yields null; otherwise the part at index 2 of
	 * the issuer value, split on '/', is returned.
	 */
	private String fetchTenantIdFromOpenId(String resourcePath) throws ContextException
	{
		HttpRequestSpec rb = new HttpRequestSpec();
		rb.setUrl(GraphEndpoint.SIGN_IN_URL + resourcePath + "/.well-known/openid-configuration");
		rb.setContentType("application/json");
		
		HttpRequest hc = new HttpRequest(rb);
		HttpExecutor he = new HttpExecutor();
		
		String responseText = null;
		
		try
		{
			responseText = he.send(hc, "GET");
		}
		catch (Exception ex)
		{}
		finally
		{
			hc.dispose();
		}
		
		JsonReader jr = new JsonReader();
		jr.setConfig("StringProcessingOptions=3");
		
		String tenant = null;
		
		try
		{
			jr.setInput(responseText);
			jr.selectPath("/json/issuer");
			String tenantUrl = jr.getValue();
			
			String[] urlParts = Strings.split(tenantUrl, true, "/");
			if (urlParts != null && urlParts.length > 2) 
			{
				tenant = urlParts[2];
			}
		}
		catch (Exception ex)
		{}
		
		return tenant;
	}
	
	
	private void queueSheetFetch(ExcelRowData itemDetail, String driveId, String idTag, FetchQueue queue, int itemIndex, String externalTenantId) throws ContextException
	{
		// Each fetch runs its requests in sub-contexts of this one, which the workers only read.
		ExcelRowData taskParams = connectionContext.createItem();
		
		// The task gets its own params item, filled from requestParams and then given its own
		// worksheets url.
		Strings.copyItems(requestParams, taskParams, false);
		taskParams.set("url", driveUrl(driveId) + "/items/" + itemDetail.get(idTag) + "/workbook/worksheets");

		// itemIndex travels as a string and is parsed back in onTaskDone to key itemsByIndex.
		queue.enqueue(new SheetFetch(connectionContext, taskParams, itemDetail, idTag, Strings.valueOf(itemIndex), externalTenantId, driveId));
	}
	
	
	private void waitForCompletion() throws ContextException
	{
		// Polls in short pauses until every queued fetch has reported, and pauses once even when
		// nothing is queued; it returns only if each task ends in onTaskDone or onTaskError.
		do 
		{
			Strings.pause(new Object(), 20);
			
		} while (completedCount.get() < itemCount);
	}
	
	
	@Override
	public void onBatchStart(ExecutionContext ec)
	{
		// unused
	}

	
	@Override
	public void onBatchEnd(ExecutionContext ec)
	{
		// unused
	}
	
	
	@Override
	public void onBatchCancel(ExecutionContext ec)
	{
		// unused		
	}
	

	@Override
	public void onTaskStart(ExecutionContext ec, StatementConfigurer stmt)
	{
		// NOP
	}
	

	@Override
	public void onTaskDone(ExecutionContext ec, StatementConfigurer sc)
	{
		SheetFetch sf = (SheetFetch) sc;
		String taskId = sf.index(); 
		// Failed tasks pass through here as well, so every index from 0 to itemCount-1 gets an
		// entry for defineTables.
		itemsByIndex.put(Integer.parseInt(taskId), sf.tables());
		completedCount.getAndIncrement();
	}
	

	@Override
	public void onTaskError(ExecutionContext ec, StatementConfigurer stmt, Exception ex)
	{
		// Only the first non-null error is kept; later ones are dropped.
		if (ex != null && firstError == null)
		{
			firstError = ex;
		}
		
		// Counting a failure as done keeps waitForCompletion from waiting on it forever.
		onTaskDone(ec, stmt);
	}
	
	
	/**
	 * A DefineTables target: source is the workbook-and-sheet text to match, and range is empty
	 * when none was given.
	 */
	static public class TableSpec
	{
		public String source;
		public String range;
		
		public TableSpec(String source, String range)
		{
			this.source = source;
			this.range = range;
		}
	}
	
	
	/**
	 * User-defined tables are committed first. Each is bound to the first sheet, scanning
	 * workbooks in index order, whose fileName_sheetName or workbookId_sheetName equals its source
	 * ignoring case; a name with no match still gets a bare table. Every sheet is then committed
	 * under its own name.
	 */
	protected void defineTables() throws ContextException
	{
		boolean shortTableNames = Strings.toBoolean(connection.getProperty("UseSimpleNames"), false);
		Hashtable<String, TableSpec> definedTables = parseDefineTables();
		
		if (definedTables.size() > 0)
		{
			Enumeration keys = definedTables.keys();
			
			while (keys.hasMoreElements())
			{
				boolean found = false;
				
				String tableName = (String) keys.nextElement();
				TableSpec spec = definedTables.get(tableName);
				
				for(int z = 0; z < itemCount && !found; z++)
				{
					Vector<TableInfo> sheetTables = itemsByIndex.get(z);
					
					for(TableInfo sheetTable : sheetTables)
					{
						// might specify either workbook name or id
						if (Strings.equalsIgnoreCase(spec.source, sheetTable.fileName + "_" + sheetTable.sheetName) ||
								Strings.equalsIgnoreCase(spec.source, sheetTable.workbookId + "_" + sheetTable.sheetName))
						{
							found = true;
							TableInfo definedTable = new TableInfo(tableName, sheetTable.workbookId, sheetTable.fileName, sheetTable.sheetName, sheetTable.sheetId, spec.range, true);
							// A sheet of a shared workbook keeps its drive and tenant.
							definedTable.driveId = sheetTable.driveId;
							definedTable.tenantId = sheetTable.tenantId;
							defineTable(shortTableNames, definedTable);
							break;
						}
					}
				}
				
				if (!found)
				{
					defineTable(shortTableNames, new TableInfo(tableName));
				}
			}
		}
		
		for (int z = 0; z < itemCount; z++)
		{
			Vector<TableInfo> sheetTables = itemsByIndex.get(z);
			
			for(TableInfo sheetTable : sheetTables)
			{
				// Example: sheet Data in file Book1 is named Book1_Data before uniqueName is
				// applied.
				sheetTable.tableName = sheetTable.fileName + "_" + sheetTable.sheetName;
				defineTable(shortTableNames, sheetTable);
			}
		}
	}


	/**
	 * Writes one catalog row into connectionContext and commits it; shareddocument is true exactly
	 * when a drive id is set, and a missing tenant id is written as an empty string.
	 */
	protected void defineTable(boolean shortTableNames, TableInfo ti) throws ContextException
	{
		String tableName = ti.tableName;
		tableName = uniqueName(tableName, usedTableNames, shortTableNames);
		connectionContext.set("TableName", tableName);
		connectionContext.set("BaseCatalogName", catalogName);
		connectionContext.set("BaseSchemaName", schemaName);
		connectionContext.set("other:SheetName", ti.sheetName);
		connectionContext.set("other:sheetid", ti.sheetId);
		connectionContext.set("other:workbookid", ti.workbookId);
		connectionContext.set("other:range", ti.range);
		connectionContext.set("other:isuserdefine", Strings.valueOf(ti.userDefined));
		connectionContext.set("other:driveid", ti.driveId);
		connectionContext.set("other:shareddocument", "" + !Strings.isEmpty(ti.driveId));
		connectionContext.set("other:tenantid", !Strings.isEmpty(ti.tenantId) ? ti.tenantId : "");
		connectionContext.set("TableType", "TABLE");
		connectionContext.commitRow();
	}
}
