/*
 * Chooses how a prepared query runs. The base SQL executor runs it when the QueryPassthrough
 * property is on or when the FROM table is the virtual NativeQuery table. A virtual ExecSp table
 * runs as a stored procedure call. Anything else, including a query with no SELECT, goes through a
 * QueryCommand in mode 1.
 */
package NordeLio;

public class PassthroughQueryExecutor
  extends SqlStatementExecutor
{
  public static final String[] PASSTHROUGH_KEYWORDS = { "ExecSp", "NativeQuery" };
  
  public PassthroughQueryExecutor(DataProvider provider, ProviderConfig config)
  {
    super(provider, config);
  }
  
  @Override
  public QueryResult execute(PreparedQuery prepared, ParameterList parameters, int timeout)
    throws Exception
  {
    if (Strings.toBoolean(this.provider.getProperty("QueryPassthrough"), false)) {
      return super.execute(prepared, parameters, timeout);
    }
    QueryRequest request = prepared.getRequest();
    TableReference table = null;
    if (request.getQuery().getSelect() != null) {
      table = request.getQuery().getSelect().getFrom();
    }
    if ((table != null) && (table.isVirtual()))
    {
      String keyword = table.getName();
      // Keywords are matched ignoring case, and the parameters are given to the call as its sink.
      if (Strings.equalsIgnoreCase(keyword, "ExecSp"))
      {
        ProcedureCall call = new StoredProcedureCall((ConnectionContext)this.provider);
        call.setRequest(request);
        call.setSink(parameters);
        return call.execute(timeout);
      }
      if (Strings.equalsIgnoreCase(keyword, "NativeQuery")) {
        return super.execute(prepared, parameters, timeout);
      }
    }
    QueryCommand command = new QueryCommand();
    command.setConnection((ConnectionContext)this.provider);
    command.setQuery(request.getQuery());
    command.setMode(1);
    command.run();
    return command.getResult();
  }
  
  /**
   * Tells whether a table is virtual and named by one of the passthrough keywords.
   */
  public static boolean isPassthrough(TableReference table)
  {
    return (table != null) && (table.isVirtual()) && (Strings.contains(PASSTHROUGH_KEYWORDS, table.getName()));
  }
}
