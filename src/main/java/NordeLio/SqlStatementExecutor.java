package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * The statement executor: prepares a request and runs it on its provider. On a target database
 * (a ConnectionSource) the text of the parsed query is prepared as written and each parameter it
 * names gets its value from the ParameterList; the driver's own connection runs it as a
 * QueryCommand.
 */
public class SqlStatementExecutor {
    protected final DataProvider provider;
    protected final ProviderConfig config;

    public SqlStatementExecutor(DataProvider provider, ProviderConfig config) {
        this.provider = provider;
        this.config = config;
    }

    public SqlStatementExecutor(ConnectionSource source) {
        this(source, null);
    }

    public PreparedQuery prepare(QueryRequest request) throws Exception {
        if (provider instanceof ConnectionSource) {
            // A ConnectionSource prepares the query's text as written. Any other provider gets a
            // null statement.
            return new PreparedQuery(request, ((ConnectionSource) provider).prepare(request.getQuery().getSql()));
        }
        return new PreparedQuery(request, null);
    }

    /** Runs the statement; parameters may be null for a statement without any. */
    public QueryResult execute(PreparedQuery prepared, ParameterList parameters, int timeout) throws Exception {
        // A null statement means the provider must be a ConnectionContext, which runs the query
        // itself.
        if (prepared.statement == null) {
            QueryCommand command = new QueryCommand();
            command.setConnection((ConnectionContext) provider);
            command.setQuery(prepared.query);
            command.run();
            return command.getResult();
        }
        List<QueryParameter> values = new ArrayList<QueryParameter>();
        List<Literal> markers = prepared.query.parameters;
        for (int i = 0; i < markers.size(); i++) {
            // Each marker is looked up by its parameter and its position. parameters may be null
            // only when the query has no markers.
            values.add(parameters.find(markers.get(i).parameter, i));
        }
        return ((ConnectionSource) provider).run(prepared.statement, values, timeout);
    }

    /** Prepares, runs and closes the statement. */
    QueryResult run(Query query, ParameterList parameters, int timeout) throws Exception {
        // try-with-resources closes the prepared query even when execute throws.
        try (PreparedQuery prepared = prepare(new QueryRequest(query, 1))) {
            return execute(prepared, parameters, timeout);
        }
    }
}
