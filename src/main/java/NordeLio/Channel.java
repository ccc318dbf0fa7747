package NordeLio;

/**
 * A duplex connection. Subclasses send bytes out; bytes that arrive are handed to receive. Each
 * arrival and the close report progress through onProgress. A channel is connected when it is
 * made and stays open until closeStream; the owner and settings belong to the concrete transport.
 */
abstract class Channel {
    /**
     * The lock guards only the receiving flag.
     */
    protected Object lock = new Object();
    private boolean open = true;
    private boolean receiving = true;

    /**
     * Neither argument is kept by this class.
     */
    Channel(Object owner, Object settings) {
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isConnecting() {
        return false;
    }

    public boolean isReceiving() {
        synchronized (lock) {
            return receiving;
        }
    }

    public void setReceiving(boolean receiving) {
        synchronized (lock) {
            this.receiving = receiving;
        }
    }

    /**
     * Sends data; a DecodeException with code 135 means the transport would block after
     * getBytesSent() bytes.
     */
    protected abstract void send(byte[] data);

    protected abstract int getBytesSent();

    public abstract int getTimeout();

    public abstract void setTimeout(int seconds);

    /** Bytes arrived; with last the peer has closed after them. */
    public void receive(byte[] data, boolean last) {
        // Progress is reported before a last arrival closes the channel, so the handler still sees
        // it open.
        onProgress(data.length);
        if (last) {
            open = false;
        }
    }

    /** Reports a last progress while still open, then closes. */
    public void closeStream() {
        // A count of 0 marks the close rather than an arrival.
        onProgress(0);
        open = false;
    }

    /**
     * Does nothing here; subclasses override it to observe arrivals and closing.
     */
    void onProgress(int count) {
    }
}
