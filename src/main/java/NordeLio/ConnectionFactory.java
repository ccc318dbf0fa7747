/*
 * Opens connections from a connection string through one shared factory. The string is parsed into
 * ordered name/value pairs. A User pair is added from the caller's user name when the string has
 * none. Parsing walks the string one ';' segment at a time.
 */
package NordeLio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the driver's connection from a connection string of Name=Value pairs separated by ';'.
 * A value may be quoted with ' or " to hold ';' or '='.
 */
public class ConnectionFactory {
    private static final ConnectionFactory INSTANCE = new ConnectionFactory();

    public static ConnectionFactory getInstance() {
        return INSTANCE;
    }

    /** An open connection; the first argument is the user name, which the connection string may also give. */
    public ExcelConnection createConnection(String user, String connectionString) throws ContextException {
        Map<String, String> props = parse(connectionString);
        // The key lookup is case-sensitive, so a string that gives user=x still gets a separate
        // User pair.
        if (!Strings.isEmpty(user) && !props.containsKey("User")) {
            props.put("User", user);
        }
        ExcelConnection connection = new ExcelConnection(props);
        connection.open();
        return connection;
    }

    public static Map<String, String> parse(String connectionString) throws ContextException {
        Map<String, String> props = new LinkedHashMap<>();
        // A null string parses like an empty one and yields no pairs.
        String s = connectionString == null ? "" : connectionString;
        int i = 0;
        while (i < s.length()) {
            int eq = s.indexOf('=', i);
            int semi = s.indexOf(';', i);
            // A segment with no '=' before its ';' must be blank. ";;A=1" skips two empty
            // segments, while "foo;A=1" throws.
            if (eq < 0 || (semi >= 0 && semi < eq)) {
                if (!s.substring(i, semi < 0 ? s.length() : semi).trim().isEmpty()) {
                    throw new ContextException("ConnectionString", "Invalid connection string near [" + s.substring(i) + "].");
                }
                i = semi < 0 ? s.length() : semi + 1;
                continue;
            }
            // Names are trimmed. A repeated name keeps its first position in the map but takes the
            // later value.
            String name = s.substring(i, eq).trim();
            int j = eq + 1;
            // Only spaces are skipped before a value, not tabs.
            while (j < s.length() && s.charAt(j) == ' ') {
                j++;
            }
            String value;
            // A quoted value runs to the next quote of the same kind, with no escapes, so A='x;y'
            // gives x;y.
            if (j < s.length() && (s.charAt(j) == '\'' || s.charAt(j) == '"')) {
                int close = s.indexOf(s.charAt(j), j + 1);
                if (close < 0) {
                    throw new ContextException("ConnectionString", "Unterminated quote in the value of [" + name + "].");
                }
                value = s.substring(j + 1, close);
                // The next ';' is searched from the closing quote, so any text between the quote
                // and the ';' is dropped: A='x'z;B=1 gives A=x.
                semi = s.indexOf(';', close);
            } else {
                // An unquoted value runs to the next ';' and is trimmed. It may hold '=', so A=b=c
                // gives b=c.
                value = s.substring(j, semi < 0 ? s.length() : semi).trim();
            }
            props.put(name, value);
            i = semi < 0 ? s.length() : semi + 1;
        }
        return props;
    }
}
