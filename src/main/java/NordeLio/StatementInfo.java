package NordeLio;

/**
 * What the connection SPI learns of a statement before it runs: its type.
 */
class StatementInfo {
    final StatementType type;

    StatementInfo(StatementType type) {
        // The type is the only thing read from the query.
        this.type = type;
    }
}
