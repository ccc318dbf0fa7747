package NordeLio;

/**
 * Text as a log line quotes it: on one line, with its runs of white space as one space.
 */
final class LogText {
    private LogText() {
    }

    static String sanitize(String text) {
        // Null gives an empty string; newlines and tabs become single spaces.
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }
}
