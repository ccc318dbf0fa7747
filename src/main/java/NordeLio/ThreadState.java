package NordeLio;

/**
 * State that belongs to one thread, reached through ThreadContext.
 */
public class ThreadState {
}
