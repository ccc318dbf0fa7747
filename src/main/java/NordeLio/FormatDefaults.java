package NordeLio;

/**
 * The default paths of a JSON answer: its root, the repeated rows, and a column and value in a row.
 */
public final class FormatDefaults {
    public static final String ROOT_PATH = "/json";
    /**
     * Ends in a slash, unlike ROOT_PATH. The column and value paths are relative to a row.
     */
    public static final String ROW_PATH = "/json/value/";
    public static final String COLUMN_PATH = "name";
    public static final String VALUE_PATH = "value";

    private FormatDefaults() {
    }
}
