package NordeLio;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A request prepared by a SqlStatementExecutor, ready to run: on a target database it holds the
 * prepared statement whose parameters the query names; on the driver's connection it has none.
 */
public class PreparedQuery implements AutoCloseable {
    private final QueryRequest request;
    final Query query;
    final PreparedStatement statement;

    PreparedQuery(QueryRequest request, PreparedStatement statement) {
        this.request = request;
        // The query is read from the request once, at construction.
        this.query = request.getQuery();
        this.statement = statement;
    }

    public QueryRequest getRequest() {
        return request;
    }

    @Override
    public void close() throws SQLException {
        // The statement is null on the driver's own connection, so closing is then a no-op.
        if (statement != null) {
            statement.close();
        }
    }
}
