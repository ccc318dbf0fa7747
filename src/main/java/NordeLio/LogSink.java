package NordeLio;

/**
 * Where a stream reports its progress: a message is logged when the sink is enabled and its
 * level is at least the message's.
 */
interface LogSink {
    int getLevel();

    /**
     * A disabled sink logs nothing, whatever the level.
     */
    boolean isEnabled();

    void log(int level, String text, String levelName);
}
