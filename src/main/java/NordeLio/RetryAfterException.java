package NordeLio;

/**
 * The service asked to retry later (HTTP 429); the REST executor waits the delay and sends again.
 */
public class RetryAfterException extends ContextException {
    /**
     * Stays 0 until setRetryDelay is called, and 0 reads as no delay given.
     */
    private int retryDelay;

    public RetryAfterException(String code, String message) {
        super(code, message);
    }

    /** The delay in milliseconds, 0 when the service gave none. */
    public int getRetryDelay() {
        return retryDelay;
    }

    public void setRetryDelay(int milliseconds) {
        this.retryDelay = milliseconds;
    }
}
