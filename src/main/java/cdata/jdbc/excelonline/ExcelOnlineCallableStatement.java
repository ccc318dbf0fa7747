package cdata.jdbc.excelonline;

import NordeLio.JdbcPreparedStatement;
import NordeLio.JdbcConnection;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>ExcelOnlineCallableStatement class implements the java.sql.CallableStatement interface for calling a stored
 * procedure ({call Name(?, ...)} or EXEC); its results come back as an ExcelOnlineSPResultSet.</p>
 */
public class ExcelOnlineCallableStatement extends JdbcPreparedStatement implements CallableStatement {
    ExcelOnlineCallableStatement(JdbcConnection c, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        super(c, sql, CALLABLE, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    protected ResultSet newResultSet() throws SQLException {
        return new ExcelOnlineSPResultSet(this, conn);
    }
}
