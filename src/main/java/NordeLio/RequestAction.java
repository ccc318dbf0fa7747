package NordeLio;

/**
 * The sign-in action that RequestHandlerBase.handle runs, by name.
 */
public record RequestAction(String name) {
}
