package NordeLio;

/**
 * What a statement executor runs on: a connection whose properties it reads.
 */
public interface DataProvider {
    /**
     * May return null; ConnectionSource always does.
     */
    String getProperty(String name);
}
