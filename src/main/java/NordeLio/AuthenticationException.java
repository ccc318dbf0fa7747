package NordeLio;

/**
 * The service refused the credentials of a request (HTTP 401).
 */
public class AuthenticationException extends ContextException {
    public AuthenticationException(String message) {
        // The status reaches ContextException as the text "401", not a number.
        super("401", message);
    }
}
