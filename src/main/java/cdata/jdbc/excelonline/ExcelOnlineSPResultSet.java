package cdata.jdbc.excelonline;

import NordeLio.JdbcResultSet;
import NordeLio.JdbcPreparedStatement;
import NordeLio.JdbcConnection;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>ExcelOnlineSPResultSet class implements the java.sql.ResultSet interface for returning the result set returned by a stored procedure.</p>
 */
public class ExcelOnlineSPResultSet extends JdbcResultSet implements ResultSet {
    /**
     * Package-private constructor, so only code in this package creates these result sets; all row
     * handling is inherited from the superclass.
     */
    ExcelOnlineSPResultSet(JdbcPreparedStatement s, JdbcConnection c) throws SQLException {
        super(s, c);
    }
}
