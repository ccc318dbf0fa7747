package NordeLio;

/**
 * The statement was cancelled while an op ran.
 */
public class OperationCancelledException extends ContextException {
    public OperationCancelledException(String message) {
        // Every cancellation carries the fixed context "Cancelled"; only the message varies.
        super("Cancelled", message);
    }
}
