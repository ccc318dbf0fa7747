package NordeLio;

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
   * Returns the Reserved Words in the form of MetaDataCallback for database GoogleBigQuery.
   */
  @Override
  public MetadataCallback getReservedWords(){
    String[] resWordsList =
      new String[] {
      "_PARTITION",
      "_TABLE_",
      "_ROW_TIMESTAMP",
      "__ROOT__",
      "_COLIDENTIFIER"
    };
    WordListCallback md = new WordListCallback ();
    md.setWords(resWordsList);
    return md;
  }

  /**
   * Executes with an adjusted copy of the given options.
   **/
  @Override
  public ExecutionResult executeStatement(ResultData conn, TableRef table, WriteOptions options)
      throws Exception {
    // A copy is changed so the caller's options are left as they were.
    WriteOptions options0 = options.copy();
    // Bulk insert is always turned off, and an insert mode of 0 is run as mode 2.
    options0.bulkInsert = false;
    if (options0.insertMode == 0) {
      options0.insertMode = 2;
    }
    return super.executeStatement(conn, table, options0);

  }

  /**
   * Creates the temp table; read-only columns are left out of it.
   **/
  @Override
  public TableRef createTempTable(
      TableRef srcDescr,
      TableRef regularTempDescriptor,
      boolean dropFirst,
      WriteOptions options)
      throws Exception {
    // Builds the temp table name from identifier forms of the catalog, schema and table.
    TableRef newTempDesctiptor = new TableRef(
        toIdentifier(regularTempDescriptor.getCatalog()),
        toIdentifier(regularTempDescriptor.getSchema()),
        toIdentifier(regularTempDescriptor.getTable()));

    if (dropFirst) {
      String tableName = newTempDesctiptor.getFullName();
      String dropStr = Strings.format("DROP TABLE IF EXISTS {0}",
          quote(tableName));

      SqlText SrcStmtInfo = new SqlText(dropStr,
          null, StatementKind.UNKNOWN);

      // A failed drop is only logged; the create step still runs.
      try {
        StatementRequest exeOption = new StatementRequest(SrcStmtInfo, 1);
        execute(exeOption, null, 0);
      } catch (Exception e) {
        log(
            2,
            "Unable to drop the temp table[{0}], error: {1}",
            new Object[] { tableName, Strings.errorMessage(e) });
      }
    }

    try {
      // Any error from here on is rethrown as a dialect error that names the temp table.
      if (srcDescr == null || Strings.isEmpty(srcDescr.getTable()) ||
          newTempDesctiptor == null || Strings.isEmpty(newTempDesctiptor.getTable())) {
        throw new Exception("Lack of the original table name or temp table name.");
      }

      // Get the descriptions for each column in the table.
      ColumnInfo[] origColDescriptions = getColumns(srcDescr.getCatalog(), srcDescr.getSchema(), srcDescr.getTable(), (String)null);

      if (origColDescriptions == null || origColDescriptions.length < 1) {
        throw new Exception ("Lack of the column information.");
      }

      // Create column descriptions for the temp table .
      ArrayList tempColDesctiptions = new ArrayList();

      for (int i = 0; i < origColDescriptions.length; i++) {
        ColumnInfo colInfo = origColDescriptions[i];
        //Read-only columns are left out of the temp table.
        if (!colInfo.isReadOnly()) {
          tempColDesctiptions.add(colInfo);
        } else {
          log(5, "Discard the readOnly column: " + colInfo.getName(),
              new Object[0]);
        }
      }
      TableBuilder.createTable(this, newTempDesctiptor, (ColumnInfo[]) tempColDesctiptions.toArray(new ColumnInfo[0]),
          null, null, options);
    } catch  (Exception e) {
      throw DialectErrors.create(getDialectName(),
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
  public void mergeTables(TableRef tempTbl, TableRef origTbl,
      WriteOptions options)
      throws Exception {
    // The MERGE closes the matching active rows before the INSERT adds every temp row as new.
    String mergeSyncActiveStmt = buildMergeSql(origTbl, tempTbl, options.keyColumns);
    SqlText srcStmtInfo = new SqlText(mergeSyncActiveStmt, null, StatementKind.UNKNOWN);
    StatementRequest dependentStatement = new StatementRequest(srcStmtInfo, 1);
    execute(dependentStatement, null, 0);

    String insertStmt = buildInsertSql(origTbl, tempTbl);
    srcStmtInfo = new SqlText(insertStmt, null, StatementKind.UNKNOWN);
    dependentStatement = new StatementRequest(srcStmtInfo, 1);
    execute(dependentStatement, null, 0);
  }

  /**
   * Build the merge SQL.
   */
  private String buildMergeSql(TableRef table1, TableRef table2,
      String[] filterKeyColumns)
      throws Exception {
    String temp = null;
    String targetTableName = fullName(withQuote(table1, quoteChars));
    String sourceTableALias = "S";
    String sourceTableName = fullName(withQuote(table2, quoteChars));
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
      temp = filterKeyColumns[i];
      builder.append(targetTableAlias).append(".").append(quote(temp)).append("=").append(
          sourceTableALias).append(".").append(quote(temp));
    }
    //When the record is changed, set [_cdatasync_active] as false and [_cdatasync_end] as [_cdatasync_start] of original new record.
    builder.append(" AND ").append(targetTableAlias).append(
        ".[_cdatasync_active] = true)").append(" WHEN MATCHED THEN").append(" UPDATE SET ").append(
            targetTableAlias).append(".").append(quote("_cdatasync_active")).append(
                "=false, ").append(targetTableAlias).append(".").append(quote("_cdatasync_end")).append(
                    "=").append(sourceTableALias).append(".").append(quote ("_cdatasync_start"));

    String returnString = builder.toString();

    return returnString;
  }


  /**
   * Builds the INSERT ... SELECT statement that copies the rows of t into s.
   */
  private String buildInsertSql(TableRef s, TableRef t)
      throws Exception {
    // The column list comes from table s, so the temp table t must have those same column names.
    ColumnInfo[] tempColumnDesctiptions = getColumns(s.getCatalog(), s.getSchema(), s.getTable(), (String)null);

    StringBuilder builder = new StringBuilder();
    builder.append("INSERT INTO ").append(s.getTable());
    builder.append(" SELECT ");

    for (int i = 0; i < tempColumnDesctiptions.length; i++) {
      if (i != 0) { builder.append(", "); }
      builder.append(quote(tempColumnDesctiptions[i].getName()));
    }
    builder.append(" FROM ").append(t.getTable());
    return builder.toString();
  }



  /**
   * Creates the "t_temp_delete_" table from the given statement.
   **/
  @Override
  public TableRef createTempTableFrom(TableRef table,
      String insertCmd, ArrayList<String> provided) throws Exception{
    // The temp name comes from a hash of catalog, schema and table, so each table gets its own
    // name.
    String tempTbl = "t_temp_delete_"
        + nameHash(table.getCatalog(),
            table.getSchema(), table.getTable());
    TableRef newUmb =
        new TableRef(table.getCatalog(),
            table.getSchema(), tempTbl);
    // Any earlier copy of the table is dropped before it is created again from the statement.
    dropTable(newUmb, true);
    createTableAs(newUmb, insertCmd, null, false);
    return newUmb;
  }


  @Override
  public String buildMergeStatement(TableRef universe,
      String tempTable, String mergeCommand, ArrayList<String> keyList) throws Exception{
    String temp = null;

    StringBuilder builder = new StringBuilder();
    // Key names are added without quotes, so "D.a = S.a AND D.b = S.b".
    for (int i = 0; i < keyList.size(); i++)
    {
      temp = (String)keyList.get(i);
      if (i > 0) {
        builder.append(" AND ");
      }
      builder.append("D."+ temp).append(" = S."+ temp);
    }

    return "MERGE INTO "
    + fullName(universe) + " AS D"
    + " USING "
    + mergeCommand + " AS S"
    + " ON "
    + builder
    + " WHEN MATCHED THEN"
    + " UPDATE SET "
    + tempTable + " = "
    + toLiteral(Boolean.valueOf(true), 16, 0);


  }
}
