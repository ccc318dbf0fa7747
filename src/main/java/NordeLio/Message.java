package NordeLio;

/**
 * An event passed to a Callback.
 */
public class Message {
}
