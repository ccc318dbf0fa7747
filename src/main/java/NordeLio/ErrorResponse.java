package NordeLio;

/**
 * The answer to a packet whose query failed: the error, and no result.
 */
class ErrorResponse extends Response {
    private final ErrorInfo error;

    ErrorResponse(Session session, ErrorInfo error) {
        // An error carries no result.
        super(session, null);
        this.error = error;
    }

    ErrorInfo getError() {
        return error;
    }
}
