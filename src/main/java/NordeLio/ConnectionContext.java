package NordeLio;

/**
 * The connection as the statement engine sees it.
 */
public interface ConnectionContext {
}
