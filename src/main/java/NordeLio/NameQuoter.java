package NordeLio;

/**
 * Quotes a name (table, column, alias) as a target database writes it.
 */
public interface NameQuoter {
    /**
     * The quoting rule belongs to each implementation; this interface fixes none.
     */
    String quote(String name);
}
