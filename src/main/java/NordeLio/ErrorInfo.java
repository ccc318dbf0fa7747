package NordeLio;

/**
 * An error as an error response carries it: its code (the error's source) and its message.
 */
class ErrorInfo {
    /**
     * A single shared factory. It holds no state.
     */
    static final Factory FACTORY = new Factory();

    private final String code;
    private final String message;

    private ErrorInfo(String code, String message) {
        this.code = code;
        this.message = message;
    }

    String getCode() {
        return code;
    }

    String getMessage() {
        return message;
    }

    /** Makes the ErrorInfo of an error. */
    static final class Factory {
        ErrorInfo create(ContextException error) {
            // The code is the error's source, so a wrapped error carries "500".
            return new ErrorInfo(error.getSource(), error.getMessage());
        }
    }
}
