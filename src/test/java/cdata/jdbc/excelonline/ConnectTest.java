/*
 * Checks the driver through DriverManager, using jdbc:excelonline: URLs of semicolon-separated
 * Name=Value pairs. One test covers the metadata, the statement class and a closed connection
 * refusing new statements; the other covers which URLs are turned away.
 */
package cdata.jdbc.excelonline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class ConnectTest {
    @Test
    void connectsShowsTheDriverAndCloses() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:excelonline:OAuthAccessToken=t;Header=true");
        DatabaseMetaData md = c.getMetaData();
        assertEquals(ExcelOnlineDriver.NAME, md.getDriverName());
        assertEquals("1.0", md.getDriverVersion());
        Statement s = c.createStatement();
        assertTrue(s instanceof ExcelOnlineStatement);
        c.close();
        assertTrue(c.isClosed());
        assertThrows(SQLException.class, c::createStatement);
    }

    @Test
    void refusesOtherUrlsAndLicenceKeys() {
        assertFalse(new ExcelOnlineDriver().acceptsURL("jdbc:sqlite:x.db"));
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:other:Name=Value"));
        // A License property in the URL makes the connection fail with a message containing
        // 'license'.
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:excelonline:License='ABC;DEF'"));
        assertTrue(e.getMessage().contains("license"), e.getMessage());
        // A quote that is never closed also makes the connection fail.
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:excelonline:User='unterminated"));
    }
}
