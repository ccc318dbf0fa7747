package NordeLio;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The JDBC connection of a target database (a replication or cache destination): statements run
 * and its metadata is read through it.
 */
public class ConnectionSource implements DataProvider {
    final Connection connection;

    public ConnectionSource(Connection connection) {
        this.connection = connection;
    }

    /** A target database has no driver properties. */
    @Override
    public String getProperty(String name) {
        return null;
    }

    PreparedStatement prepare(String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }

    /** Runs a prepared statement with the parameters bound in order: its rows, or the count it changed. */
    QueryResult run(PreparedStatement statement, List<QueryParameter> parameters, int timeout) throws SQLException {
        for (int i = 0; i < parameters.size(); i++) {
            // Parameters bind from index 1 in list order, each with its declared SQL type.
            statement.setObject(i + 1, parameters.get(i).value, parameters.get(i).sqlType);
        }
        // In seconds, per JDBC; 0 means no limit.
        statement.setQueryTimeout(timeout);
        ResultBuilder result = new ResultBuilder(null, null);
        // With no result set, the update count is the result; only the first result is read.
        if (!statement.execute()) {
            return result.setCount(statement.getUpdateCount()).build();
        }
        // Closes the result set only; the statement is left to the caller.
        try (ResultSet rs = statement.getResultSet()) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                // The label, not the name, so an AS alias is kept.
                result.addColumn(md.getColumnLabel(i), md.getColumnType(i));
            }
            while (rs.next()) {
                Object[] row = new Object[md.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                result.addRow(row);
            }
        }
        return result.build();
    }

    /** The columns of a table (DatabaseMetaData.getColumns); a generated column is read-only. */
    TableColumn[] getColumns(String catalog, String schema, String table, String columnPattern) throws SQLException {
        List<TableColumn> columns = new ArrayList<TableColumn>();
        try (ResultSet rs = connection.getMetaData().getColumns(catalog, schema, table, columnPattern)) {
            while (rs.next()) {
                int type = rs.getInt("DATA_TYPE");
                try {
                    // The declared type, where it names one: sqlite-jdbc reports a TIMESTAMP column as VARCHAR.
                    type = JDBCType.valueOf(rs.getString("TYPE_NAME")).getVendorTypeNumber();
                } catch (IllegalArgumentException | NullPointerException e) {
                }
                TableColumn c = new TableColumn(rs.getString("COLUMN_NAME"), type, rs.getInt("COLUMN_SIZE"));
                // Only an explicit YES makes the column read-only; empty or other values do not.
                c.readOnly = "YES".equals(rs.getString("IS_GENERATEDCOLUMN"));
                columns.add(c);
            }
        }
        return columns.toArray(new TableColumn[0]);
    }

    /** The characters the database quotes names with. */
    String getQuoteString() throws SQLException {
        // Per JDBC, a single space when the database does not quote identifiers.
        return connection.getMetaData().getIdentifierQuoteString();
    }
}
