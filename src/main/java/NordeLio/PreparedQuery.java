package NordeLio;

/**
 * A request prepared by a SqlStatementExecutor, ready to run.
 */
public class PreparedQuery {
    private final QueryRequest request;

    public PreparedQuery(QueryRequest request) {
        this.request = request;
    }

    public QueryRequest getRequest() {
        return request;
    }
}
