package cdata.jdbc.excelonline;

import NordeLio.ExcelConnection;
import NordeLio.JdbcStatement;
import NordeLio.JdbcPreparedStatement;
import NordeLio.JdbcConnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>ExcelOnlineConnection class implements the java.sql.Connection interface: a session with the spreadsheet
 * service, made by the driver from its URL.</p>
 */
public class ExcelOnlineConnection extends JdbcConnection implements Connection {
    ExcelOnlineConnection(String url, ExcelConnection connection) {
        super(url, connection);
    }

    @Override
    protected Statement newStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return new ExcelOnlineStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    protected JdbcPreparedStatement newPreparedStatement(String sql, int kind, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        if (kind == JdbcStatement.CALLABLE) {
            return new ExcelOnlineCallableStatement(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        }
        return new JdbcPreparedStatement(this, sql, kind, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    protected DatabaseMetaData newMetaData() {
        return new ExcelOnlineDatabaseMetaData(this);
    }
}
