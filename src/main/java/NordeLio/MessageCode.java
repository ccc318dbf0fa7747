package NordeLio;

/**
 * The number of a kind of log message, by which a Logger decides what it writes.
 */
public final class MessageCode {
    private final int id;

    public MessageCode(int id) {
        // Any int is taken, with no range check.
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
