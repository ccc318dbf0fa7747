package NordeLio;

/**
 * A wire client's session: the driver's connection its queries run on, and the request being answered.
 */
class Session {
    private final ExcelConnection connection;
    /**
     * Null until the first request sets it. It is replaced for each request.
     */
    private String requestId;

    Session(ExcelConnection connection) {
        this.connection = connection;
    }

    ExcelConnection getConnection() {
        return connection;
    }

    String getRequestId() {
        return requestId;
    }

    void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
