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
  public QueryResult execute(PreparedQuery context, ParameterList parent, int timeout)
    throws Exception
  {
    // With QueryPassthrough enabled, every query takes the default path.
    if (Strings.toBoolean(this.provider.getProperty("QueryPassthrough"), false)) {
      return super.execute(context, parent, timeout);
    }
    QueryRequest statement = context.getRequest();
    TableReference passthrough = null;
    if (statement.getQuery().getSelect() != null) {
      passthrough = statement.getQuery().getSelect().getFrom();
    }
    // The virtual tables ExecSp and NativeQuery choose how the statement is executed; every other
    // query runs as a QueryCommand in mode 1.
    if ((passthrough != null) && (passthrough.isVirtual()))
    {
      String keyword = passthrough.getName();
      if (Strings.equalsIgnoreCase(keyword, "ExecSp"))
      {
        ProcedureCall cursor = new StoredProcedureCall((ConnectionContext)this.provider);
        cursor.setRequest(statement);
        cursor.setSink(parent);
        return cursor.execute(timeout);
      }
      if (Strings.equalsIgnoreCase(keyword, "NativeQuery")) {
        return super.execute(context, parent, timeout);
      }
    }
    QueryCommand command = new QueryCommand();
    command.setConnection((ConnectionContext)this.provider);
    command.setQuery(statement.getQuery());
    command.setMode(1);
    command.run();
    return command.getResult();
  }
  
  public static boolean isPassthrough(TableReference passthrough)
  {
    return (passthrough != null) && (passthrough.isVirtual()) && (Strings.contains(PASSTHROUGH_KEYWORDS, passthrough.getName()));
  }
}
