/*
 * Registers a JDBC driver for URLs that begin with the excelonline prefix. When the class loads, a
 * static block adds a security provider and registers an instance with DriverManager. connect
 * takes the text after the prefix, appends the caller's properties to it, and passes that
 * connection string with the user name to the factory. The resulting connection is wrapped in
 * ExcelOnlineConnection.
 */
package cdata.jdbc.excelonline;

import NordeLio.ConnectionFactory;
import NordeLio.ContextException;
import NordeLio.ExcelConnection;

import java.security.Security;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;

/**
 * <p>ExcelOnlineDriver class implements the java.sql.Driver interface. Its URL is
 * jdbc:excelonline:Name=Value;Name=Value;... and the properties passed to connect are added to the
 * URL's.</p>
 */
public class ExcelOnlineDriver implements Driver {
    public static final String URL_PREFIX = "jdbc:excelonline:";
    public static final String NAME = "Excel Online JDBC Driver";
    public static final int MAJOR_VERSION = 1;
    public static final int MINOR_VERSION = 0;
    public static final String VERSION = MAJOR_VERSION + "." + MINOR_VERSION;

    static {
        Security.addProvider(new BouncyCastleFipsProvider());
        try {
            // Runs once, when the class is initialized. A registration failure becomes
            // ExceptionInInitializerError, so the class fails to load.
            DriverManager.registerDriver(new ExcelOnlineDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            // The Driver contract asks for null on a foreign URL so DriverManager can try other
            // drivers.
            return null;
        }
        // For example, "jdbc:excelonline:A=1" leaves "A=1".
        StringBuilder connectionString = new StringBuilder(url.substring(URL_PREFIX.length()));
        // The user travels as a separate argument. Neither user nor password is appended to the
        // connection string.
        String user = info == null ? null : info.getProperty("user");
        if (info != null) {
            for (String name : info.stringPropertyNames()) {
                if (!name.equalsIgnoreCase("user") && !name.equalsIgnoreCase("password")) {
                    // For example, a property Timeout=30 appends ";Timeout='30'".
                    connectionString.append(';').append(name).append("='").append(info.getProperty(name)).append('\'');
                }
            }
        }
        try {
            ExcelConnection connection = ConnectionFactory.getInstance().createConnection(user, connectionString.toString());
            return new ExcelOnlineConnection(url, connection);
        } catch (ContextException e) {
            // SQLState "08001" is the standard code for a client that could not establish a
            // connection.
            throw new SQLException(e.getMessage(), "08001", e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        // The prefix match ignores case, so "JDBC:ExcelOnline:..." is accepted. A null URL gives
        // false.
        return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // Returns an empty array, so no connection properties are advertised.
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return MAJOR_VERSION;
    }

    @Override
    public int getMinorVersion() {
        return MINOR_VERSION;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("The driver does not log through java.util.logging.");
    }
}
