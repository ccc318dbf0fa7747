package NordeLio;

/**
 * A parsed statement handed to execution, with its execution mode (1 for a normal query).
 */
public class QueryRequest {
    private final Query query;
    final int mode;

    public QueryRequest(Query query, int mode) {
        this.query = query;
        // QueryCommand always passes mode 1.
        this.mode = mode;
    }

    public Query getQuery() {
        return query;
    }
}
