package NordeLio;

/**
 * A packet that asks to run one SQL statement.
 */
class QueryPacket extends Packet {
    private final String sql;

    QueryPacket(String requestId, String sql) {
        super(requestId);
        // The request id goes to Packet; the SQL is kept as given.
        this.sql = sql;
    }

    String getSql() {
        return sql;
    }
}
