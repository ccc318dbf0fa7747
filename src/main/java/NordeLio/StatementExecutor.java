package NordeLio;

/**
 * The internal connection SPI for statements: it analyzes and runs a statement on its connection,
 * with the connection's transaction and close calls.
 */
interface StatementExecutor {
    StatementInfo executeQuery(SqlInfo sqlInfo) throws Exception;

    StatementInfo executeUpdate(SqlInfo sqlInfo) throws Exception;

    /**
     * The connection the other calls act on.
     */
    void setConnection(DataProvider connection);

    boolean isClosed() throws Exception;

    void setAutoCommit(boolean autoCommit) throws Exception;

    void commit() throws Exception;

    void rollback() throws Exception;

    void setHoldability(int holdability) throws Exception;

    void close() throws Exception;

    /**
     * The DriverStatement made here is the handle passed to fetchResult, executeSystemQuery and
     * closeStatement.
     */
    DriverStatement createStatement(SqlInfo sqlInfo) throws Exception;

    FetchResult fetchResult(DriverStatement statement) throws Exception;

    /** Runs a statement on system tables; opts and rt are the caller's options and result type. */
    ResultData executeSystemQuery(DriverStatement statement, QueryOptions opts, int rt) throws Exception;

    void flush() throws Exception;

    void reset() throws Exception;

    void clearWarnings() throws Exception;

    MetaConnection getMetaConnection() throws Exception;

    void closeStatement(DriverStatement statement) throws Exception;
}
