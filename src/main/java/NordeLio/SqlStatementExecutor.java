package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs statements on a target database through its ConnectionSource: the text of the parsed query
 * is prepared as written, and each parameter it names gets its value from the ParameterList.
 */
public class SqlStatementExecutor {
    private final ConnectionSource source;

    public SqlStatementExecutor(ConnectionSource source) {
        this.source = source;
    }

    public PreparedQuery prepare(QueryRequest request) throws Exception {
        return new PreparedQuery(request.getQuery(), source.prepare(request.getQuery().getSql()));
    }

    /** Runs the statement; parameters may be null for a statement without any. */
    public QueryResult execute(PreparedQuery prepared, ParameterList parameters, int timeout) throws Exception {
        List<QueryParameter> values = new ArrayList<QueryParameter>();
        List<Literal> markers = prepared.query.parameters;
        for (int i = 0; i < markers.size(); i++) {
            values.add(parameters.find(markers.get(i).parameter, i));
        }
        return source.run(prepared.statement, values, timeout);
    }

    /** Prepares, runs and closes the statement. */
    QueryResult run(Query query, ParameterList parameters, int timeout) throws Exception {
        try (PreparedQuery prepared = prepare(new QueryRequest(query, 1))) {
            return execute(prepared, parameters, timeout);
        }
    }
}
