package cdata.jdbc.excelonline;

import NordeLio.JdbcStatement;
import NordeLio.JdbcConnection;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>ExcelOnlineStatement class implements the java.sql.Statement interface for executing a static SQL statement
 * and returning the results it produces.</p>
 */
public class ExcelOnlineStatement extends JdbcStatement implements Statement {
    /**
     * The resultSet type, concurrency and holdability arguments pass through unchanged; the kind
     * STATEMENT comes before them: a plain statement, not a prepared or callable one.
     */
    public ExcelOnlineStatement(JdbcConnection c, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        super(c, STATEMENT, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
}
