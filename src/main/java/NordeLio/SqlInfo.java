package NordeLio;

/**
 * A statement handed to the connection SPI: its parsed query.
 */
class SqlInfo {
    private final Query query;

    /**
     * The query is kept as given; the SPI reads its statement type.
     */
    SqlInfo(Query query) {
        this.query = query;
    }

    Query getQuery() {
        return query;
    }
}
