package NordeLio;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A statement prepared on a target database, with the parsed query whose parameters it binds.
 */
public class PreparedQuery implements AutoCloseable {
    final Query query;
    final PreparedStatement statement;

    PreparedQuery(Query query, PreparedStatement statement) {
        this.query = query;
        this.statement = statement;
    }

    @Override
    public void close() throws SQLException {
        statement.close();
    }
}
