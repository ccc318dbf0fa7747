package NordeLio;

/**
 * The kind of a join. COMMA is a join that came from a comma list of FROM; it pairs every row like
 * CROSS, and the WHERE does the rest.
 */
public enum JoinType {
    /**
     * COMMA stays a separate kind from CROSS, though both pair every row.
     */
    CROSS, NATURAL, COMMA, INNER, LEFT, RIGHT, FULL
}
