package NordeLio;

import java.util.ArrayList;

/**
 * Runs a query packet's SQL through the driver's engine on the session's connection.
 */
class QueryHandler {
    private final Session session;

    /** It logs nothing itself: its processor logs the failures. */
    QueryHandler(Session session, Logger logger) {
        // The logger is not kept.
        this.session = session;
    }

    Response handle(QueryPacket query) throws ContextException {
        // Runs with an empty parameter list, so nothing is bound.
        return new Response(session, session.getConnection().execute(query.getSql(), new ArrayList<>()));
    }
}
