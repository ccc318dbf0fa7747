package NordeLio;

/**
 * The kind of a parsed statement; UNKNOWN for one kept as written (data definition).
 */
public enum StatementType {
    /**
     * UNKNOWN is the type for CREATE and DROP, which the parser keeps as written.
     */
    SELECT, INSERT, UPDATE, DELETE, EXEC, ALTER, UNKNOWN
}
