package NordeLio;

/** simple class for describing logical index window */
class IndexWindow {

    /**
     * The capacity is fixed, while head and tail start at 0 and are moved by callers.
     */
    public final int capacity;
    public int head;

    public int tail;

    public IndexWindow(int capacity) {
        this.capacity = capacity;
    }
}
