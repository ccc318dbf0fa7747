package NordeLio;

/**
 * Answers one packet of the wire protocol for the engine's session: a query packet by executeQuery.
 */
abstract class PacketProcessor {
    protected final Packet packet;
    protected final Session session;
    protected final Logger logger;
    /** The source its log lines name. */
    protected final String name;

    /**
     * The session and logger are read from the engine once, at construction.
     */
    PacketProcessor(Packet packet, String context, Engine engine) {
        this.packet = packet;
        this.name = context;
        this.session = engine.getSession();
        this.logger = engine.getLogger();
    }

    /** The answer to the packet. */
    Response process() {
        // A packet that is not a QueryPacket fails this cast with ClassCastException.
        return executeQuery((QueryPacket) packet);
    }

    protected abstract Response executeQuery(QueryPacket query);
}
