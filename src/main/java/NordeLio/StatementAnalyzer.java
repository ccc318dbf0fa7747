package NordeLio;

/**
 * Describes a statement for the connection SPI, as a query or as an update.
 */
class StatementAnalyzer {
    StatementInfo analyzeQuery(SqlInfo sqlInfo) {
        return new StatementInfo(sqlInfo.getQuery().getStatementType());
    }

    StatementInfo analyzeUpdate(SqlInfo sqlInfo) {
        // An update is described like a query, by its statement type alone.
        return analyzeQuery(sqlInfo);
    }
}
