package NordeLio;

/**
 * The batch that an ExecutionListener hears about (a FetchQueue).
 */
public interface ExecutionContext {
}
