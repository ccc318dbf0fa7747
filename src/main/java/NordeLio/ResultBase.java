package NordeLio;

/**
 * Base of the named results of metadata discovery, such as table definitions.
 */
abstract class ResultBase {
    /**
     * The base keeps no name. Each result supplies its own.
     */
    public abstract String getName();

    /** A result is a plain table unless a subclass says otherwise. */
    public String getTableType() {
        return "TABLE";
    }
}
