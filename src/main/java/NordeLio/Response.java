package NordeLio;

/**
 * The answer to a packet: the request it answers and its query's result.
 */
class Response {
    private final String requestId;
    private final QueryResult result;

    Response(Session session, QueryResult result) {
        // The id is taken when the answer is built.
        this.requestId = session.getRequestId();
        this.result = result;
    }

    String getRequestId() {
        return requestId;
    }

    QueryResult getResult() {
        return result;
    }
}
