package NordeLio;

/**
 * What the date-range keywords are computed against: the current date and time (now, or fixed
 * for a statement) and the text form of the bounds they put into a statement.
 */
public class CellContext {
    private final DateTimeValue now;

    /** Ranges relative to the time they are computed at. */
    public CellContext() {
        this(null);
    }

    public CellContext(DateTimeValue now) {
        // A null now makes each call to now() read the current time.
        this.now = now;
    }

    /** The current date and time, as a value of its own that the caller may change. */
    public DateTimeValue now() {
        // A fixed time is copied on each call, so a caller changing the result never moves it.
        return now == null ? new DateTimeValue() : now.copy();
    }

    public String format(DateTimeValue value) {
        return value.format("yyyy-MM-dd HH:mm:ss");
    }
}
