package NordeLio;

/**
 * The statement executor: prepares a request and runs it on its provider; the driver's connection
 * runs it as a QueryCommand.
 */
public class SqlStatementExecutor {
    protected final DataProvider provider;
    protected final ProviderConfig config;

    public SqlStatementExecutor(DataProvider provider, ProviderConfig config) {
        this.provider = provider;
        this.config = config;
    }

    public PreparedQuery prepare(QueryRequest request) {
        return new PreparedQuery(request);
    }

    public QueryResult execute(PreparedQuery context, ParameterList parent, int timeout) throws Exception {
        QueryCommand command = new QueryCommand();
        command.setConnection((ConnectionContext) provider);
        command.setQuery(context.getRequest().getQuery());
        command.run();
        return command.getResult();
    }
}
