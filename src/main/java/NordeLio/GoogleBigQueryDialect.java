package NordeLio;

import java.sql.Types;
import java.util.ArrayList;

/**
 * BigQuery dialect; it supports MERGE, DROP IF EXISTS and temp tables.
 */
public class GoogleBigQueryDialect extends SqlDialect {

  /**
   * Constructor
   */
  public GoogleBigQueryDialect(ConnectionSource client) {
    super(client);
  }

  /**
   * Returns the name of dialect.
   */
  @Override
  public String getDialectName(){
    return "GoogleBigQuery";
  }

  /**
   * Runs the base configuration, then calls {@link #applyDefaults() applyDefaults()}
   * for setting the configuration properties.
   * Throws <tt>Exception</tt>
   *
   * @param enableCache - boolean consists the enable bit setting for configuration.
   */
  @Override
  protected void configure(boolean enableCache)
  throws Exception {
    super.configure(enableCache);
    applyDefaults();

  }


  /**
   * This static method helps to check wether the given Name is
   * of database GoogleBigQuery or not.
   *
   * @param dialectName - Name of dialect
   *
   * @return true if dialect is GoogleBigQuery, else false
   */
  public static boolean isGoogleBigQuery(String dialectName){
    if (Strings.isEmpty(dialectName))
      return false;

    // Both the short dialect name and the driver class name are matched, without regard to case.
    if (Strings.equalsIgnoreCase(dialectName, "googlebigquery") ||
        Strings.equalsIgnoreCase(dialectName, "cdata.jdbc.googlebigquery.GoogleBigQueryDriver"))
      return true;
    else
      return false;
  }

  /**
   * Creates the capability settings of this dialect and turns on its flags.
   */
  private void applyDefaults() {
    // Fresh capabilities are built after the base configure, so these flags overwrite any base
    // values.
    capabilities = createCapabilities();
    capabilities.supportsMerge = true;
    capabilities.supportsDropIfExists = true;
    capabilities.supportsTempTables = true;
  }


  /**
   * Returns the Reserved Words as a WordListCallback for database GoogleBigQuery.
   */
  @Override
  public WordListCallback getReservedWords(){
    String[] words =
      new String[] {
      "_PARTITION",
      "_TABLE_",
      "_ROW_TIMESTAMP",
      "__ROOT__",
      "_COLIDENTIFIER"
    };
    WordListCallback reservedWords = new WordListCallback ();
    reservedWords.setWords(words);
    return reservedWords;
  }

  /**
   * Executes with an adjusted copy of the given options.
   **/
  @Override
  public ResultData executeStatement(ResultData data, TableReference table, WriteOptions options)
      throws Exception {
    // A copy is changed so the caller's options are left as they were.
    WriteOptions copy = options.copy();
    // Bulk insert is always turned off, and an insert mode of 0 is run as mode 2.
    copy.bulkInsert = false;
    if (copy.insertMode == 0) {
      copy.insertMode = 2;
    }
    return super.executeStatement(data, table, copy);

  }

  /**
   * Creates the temp table; read-only columns are left out of it.
   **/
  @Override
  public TableReference createTempTable(
      TableReference srcDescr,
      TableReference regularTempDescriptor,
      boolean dropFirst,
      WriteOptions options)
      throws Exception {
    // Builds the temp table name from identifier forms of the catalog, schema and table.
    TableReference newTempDesctiptor = new TableReference(
        toIdentifier(regularTempDescriptor.getCatalog()),
        toIdentifier(regularTempDescriptor.getSchema()),
        toIdentifier(regularTempDescriptor.getName()));

    if (dropFirst) {
      String tableName = newTempDesctiptor.getFullName();
      String dropStr = Strings.format("DROP TABLE IF EXISTS {0}",
          quoteName(tableName));

      Query dropQuery = new Query(dropStr,
          null, StatementType.UNKNOWN);

      // A failed drop is only logged; the create step still runs.
      try {
        QueryRequest request = new QueryRequest(dropQuery, 1);
        execute(request, null, 0);
      } catch (Exception e) {
        log(
            2,
            "Unable to drop the temp table[{0}], error: {1}",
            new Object[] { tableName, Strings.errorMessage(e) });
      }
    }

    try {
      // Any error from here on is rethrown as a dialect error that names the temp table.
      if (srcDescr == null || Strings.isEmpty(srcDescr.getName()) ||
          newTempDesctiptor == null || Strings.isEmpty(newTempDesctiptor.getName())) {
        throw new Exception("Lack of the original table name or temp table name.");
      }

      // Get the descriptions for each column in the table.
      TableColumn[] origColDescriptions = getColumns(srcDescr.getCatalog(), srcDescr.getSchema(), srcDescr.getName(), null);

      if (origColDescriptions == null || origColDescriptions.length < 1) {
        throw new Exception ("Lack of the column information.");
      }

      // Create column descriptions for the temp table .
      ArrayList tempColDesctiptions = new ArrayList();

      for (int i = 0; i < origColDescriptions.length; i++) {
        TableColumn colInfo = origColDescriptions[i];
        //Read-only columns are left out of the temp table.
        if (!colInfo.isReadOnly()) {
          tempColDesctiptions.add(colInfo);
        } else {
          log(5, "Discard the readOnly column: " + colInfo.getName(),
              new Object[0]);
        }
      }
      createTable(newTempDesctiptor, (TableColumn[]) tempColDesctiptions.toArray(new TableColumn[0]));
    } catch  (Exception e) {
      throw ErrorFactory.create(getDialectName(),
          "Failed to create the temp table '{0}'. Error message: [{1}].",
          new Object[] { (newTempDesctiptor == null ? "" : newTempDesctiptor.getFullName()), Strings.errorMessage(e)});
    }

    //Returns the new name of temp table.
    return newTempDesctiptor;
  }

  /**
   * Merge the temp table into the original table with a MERGE and an INSERT statement.
   */
  @Override
  public void mergeTables(TableReference tempTbl, TableReference origTbl,
      WriteOptions options)
      throws Exception {
    // The MERGE closes the matching active rows before the INSERT adds every temp row as new.
    String mergeSyncActiveStmt = buildMergeSql(origTbl, tempTbl, options.keyColumns);
    Query query = new Query(mergeSyncActiveStmt, null, StatementType.UNKNOWN);
    QueryRequest request = new QueryRequest(query, 1);
    execute(request, null, 0);

    String insertStmt = buildInsertSql(origTbl, tempTbl);
    query = new Query(insertStmt, null, StatementType.UNKNOWN);
    request = new QueryRequest(query, 1);
    execute(request, null, 0);
  }

  /**
   * Build the merge SQL.
   */
  private String buildMergeSql(TableReference table, TableReference temp,
      String[] filterKeyColumns)
      throws Exception {
    String key = null;
    String targetTableName = withQuote(table, quoteChars).getFullName();
    String sourceTableALias = "S";
    String sourceTableName = withQuote(temp, quoteChars).getFullName();
    String targetTableAlias = "D";

    StringBuilder builder = new StringBuilder();
    builder.append(
        "MERGE INTO ").append(targetTableName).append(" AS ").append(
            targetTableAlias).append(" USING ").append(
                sourceTableName).append(" AS ").append(
                    sourceTableALias);

    // An empty key array gives no ON clause opening, and this produces malformed SQL.
    for (int i = 0; i < filterKeyColumns.length; i++) {
      if (i == 0) {
        builder.append(" ON (");
      } else {
        builder.append(" AND ");
      }
      key = filterKeyColumns[i];
      builder.append(targetTableAlias).append(".").append(quoteName(key)).append("=").append(
          sourceTableALias).append(".").append(quoteName(key));
    }
    //When the record is changed, set [_cdatasync_active] as false and [_cdatasync_end] as [_cdatasync_start] of original new record.
    builder.append(" AND ").append(targetTableAlias).append(
        ".").append(quoteName("_cdatasync_active")).append(" = true)").append(" WHEN MATCHED THEN").append(" UPDATE SET ").append(
            targetTableAlias).append(".").append(quoteName("_cdatasync_active")).append(
                "=false, ").append(targetTableAlias).append(".").append(quoteName("_cdatasync_end")).append(
                    "=").append(sourceTableALias).append(".").append(quoteName("_cdatasync_start"));

    return builder.toString();
  }


  /**
   * Builds the INSERT ... SELECT statement that copies the rows of temp into table.
   */
  private String buildInsertSql(TableReference table, TableReference temp)
      throws Exception {
    // The column list comes from the table less its read-only columns, which createTempTable
    // leaves out of the temp table; both sides name those columns.
    TableColumn[] tableColumns = getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);

    StringBuilder columns = new StringBuilder();
    for (int i = 0; i < tableColumns.length; i++) {
      if (tableColumns[i].isReadOnly()) { continue; }
      if (columns.length() != 0) { columns.append(", "); }
      columns.append(quoteName(tableColumns[i].getName()));
    }
    StringBuilder builder = new StringBuilder();
    builder.append("INSERT INTO ").append(withQuote(table, quoteChars).getFullName());
    builder.append(" (").append(columns).append(") SELECT ").append(columns);
    builder.append(" FROM ").append(withQuote(temp, quoteChars).getFullName());
    return builder.toString();
  }



  /**
   * Creates the "t_temp_delete_" table from the given statement.
   **/
  @Override
  public TableReference createTempTableFrom(TableReference table,
      String select, ArrayList<String> keys) throws Exception{
    // The temp name comes from a hash of catalog, schema and table, so each table gets its own
    // name.
    String tempName = "t_temp_delete_"
        + nameHash(table.getCatalog(),
            table.getSchema(), table.getName());
    TableReference tempTable =
        new TableReference(table.getCatalog(),
            table.getSchema(), tempName);
    // Any earlier copy of the table is dropped before it is created again from the statement.
    dropTable(tempTable, true);
    createTableAs(tempTable, select);
    return tempTable;
  }


  @Override
  public String buildMergeStatement(TableReference table,
      String flagColumn, String source, ArrayList<String> keyList) throws Exception{
    String key = null;

    StringBuilder builder = new StringBuilder();
    // Key names are quoted like every other name: "D.<a> = S.<a> AND D.<b> = S.<b>".
    for (int i = 0; i < keyList.size(); i++)
    {
      key = keyList.get(i);
      if (i > 0) {
        builder.append(" AND ");
      }
      builder.append("D."+ quoteName(key)).append(" = S."+ quoteName(key));
    }

    return "MERGE INTO "
    + withQuote(table, quoteChars).getFullName() + " AS D"
    + " USING "
    + source + " AS S"
    + " ON "
    + builder
    + " WHEN MATCHED THEN"
    + " UPDATE SET "
    + flagColumn + " = "
    + toLiteral(Boolean.valueOf(true), Types.BOOLEAN, 0);


  }
}
