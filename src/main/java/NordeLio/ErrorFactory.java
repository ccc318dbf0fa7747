package NordeLio;

/**
 * Builds the ContextException that the ops, formatters and functions throw. Placeholders {0}, {1}...
 * are replaced as plain text (see Strings.format), so apostrophes in a message stay as written.
 */
public final class ErrorFactory {
    private ErrorFactory() {
    }

    public static ContextException create(String source, String pattern, Object... args) {
        // Placeholders are replaced as plain text, so apostrophes stay as written.
        return new ContextException(source, Strings.format(pattern, args));
    }

    /** The message text as shown to the user (there is one language). */
    public static String message(String text) {
        // The text is returned unchanged.
        return text;
    }

    public static String formatMessage(String pattern, Object... args) {
        return Strings.format(pattern, args);
    }

    /** A ContextException as it is, anything else wrapped with its message. */
    public static ContextException wrap(Throwable error) {
        if (error instanceof ContextException) {
            // The same instance is returned, with its source and message kept.
            return (ContextException) error;
        }
        // Any other error gets source "500", with the original kept as the cause.
        return new ContextException("500", Strings.errorMessage(error), error);
    }
}
