package NordeLio;

/**
 * The service does not know the id a request named, or the id is malformed.
 */
public class InvalidIdException extends ContextException {
    public InvalidIdException(String message) {
        // "InvalidId" is the code passed with the message to ContextException.
        super("InvalidId", message);
    }
}
