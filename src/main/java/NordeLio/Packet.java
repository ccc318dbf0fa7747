package NordeLio;

/**
 * A packet of the wire protocol: the request it belongs to.
 */
class Packet {
    private final String requestId;

    /**
     * The id is stored as given; no check is made on it.
     */
    Packet(String requestId) {
        this.requestId = requestId;
    }

    String getRequestId() {
        return requestId;
    }
}
