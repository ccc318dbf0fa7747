package NordeLio;

/**
 * The kind of a parsed statement.
 */
public enum StatementType {
    SELECT, INSERT, UPDATE, DELETE, EXEC, ALTER
}
