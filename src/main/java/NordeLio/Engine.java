package NordeLio;

/**
 * The driver's engine as the wire front end serves it to a client: the client's session and the logger.
 */
class Engine {
    private final Session session;
    private final Logger logger;

    Engine(ExcelConnection connection, Logger logger) {
        // Each engine makes its own session on the connection.
        this.session = new Session(connection);
        this.logger = logger;
    }

    Session getSession() {
        return session;
    }

    Logger getLogger() {
        return logger;
    }
}
