package NordeLio;

/**
 * A statement of the connection SPI, made by createStatement and run by executeSystemQuery.
 */
interface DriverStatement {
    /**
     * What executeSystemQuery reads to run the statement.
     */
    SqlInfo getSqlInfo();
}
