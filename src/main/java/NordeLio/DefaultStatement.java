package NordeLio;

/**
 * The connection SPI's statement: the statement's SQL on a connection.
 */
class DefaultStatement implements DriverStatement {
    private final SqlInfo sqlInfo;

    /**
     * Only the SQL is kept. The connection is not stored.
     */
    DefaultStatement(DataProvider connection, SqlInfo sqlInfo) {
        this.sqlInfo = sqlInfo;
    }

    @Override
    public SqlInfo getSqlInfo() {
        return sqlInfo;
    }
}
