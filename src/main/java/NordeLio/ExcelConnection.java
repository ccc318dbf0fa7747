package NordeLio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The driver's own connection: its properties (names without case), catalog and schema, settings
 * and open state. The JDBC connection holds one; the provider ops read their properties from it.
 */
public class ExcelConnection implements DataProvider, ConnectionContext {
    public static final String CATALOG = "ExcelOnline";

    /**
     * Property names compare without case, so "schema" and "Schema" are one key; of two such keys
     * in the given map, the one put later wins.
     */
    private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Settings settings = new Settings(this);
    private final SessionStore session = new SessionStore();
    private final SessionCache cache = new SessionCache();
    private final DataEngine dataEngine = new DataEngine();
    private boolean open;

    public ExcelConnection(Map<String, String> properties) {
        this.properties.putAll(properties);
    }

    /** Runs the connection setup tasks and marks the connection open. */
    public void open() throws ContextException {
        try {
            new ConnectionInitializer().run(this, null);
        } catch (ContextException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
        // Set only after every setup task has finished without error, so a failed open leaves
        // isOpen() false.
        open = true;
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        // Only clears the flag; the session, cache and data engine keep what they hold.
        open = false;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public boolean getBoolean(String name, boolean dflt) {
        return Strings.toBoolean(getProperty(name), dflt);
    }

    public int getInt(String name, int dflt) {
        return Strings.toInt(getProperty(name), dflt);
    }

    public List<String> getPropertyNames() {
        // A copy in case-insensitive order; changing it leaves the properties untouched.
        return new ArrayList<>(properties.keySet());
    }

    /**
     * Runs one SQL statement with the values of its ? parameters: parsed, bound, normalized and
     * rewritten, then routed by PassthroughQueryExecutor.
     */
    public QueryResult execute(String sql, List<Object> parameters) throws ContextException {
        Query query = Query.parse(sql);
        // Parameters are numbered from 1: the first value in the list binds to index 1.
        for (int i = 0; i < parameters.size(); i++) {
            query.setParameter(i + 1, parameters.get(i));
        }
        query = new NormalizingWrapper(null).normalize(query);
        query.rewrite();
        SqlStatementExecutor executor = new PassthroughQueryExecutor(this, null);
        try {
            return executor.execute(executor.prepare(new QueryRequest(query, 1)), null, 0);
        } catch (ContextException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
    }

    public Settings getSettings() {
        return settings;
    }

    public String getCatalog() {
        return CATALOG;
    }

    /** The Schema property, or null to list every schema. */
    public String getSchema() {
        return getProperty("Schema");
    }
    /** What the connection keeps between statements. */
    public SessionStore getSession() {
        return session;
    }

    /** The connection's own cache (tokens, metadata). */
    public SessionCache getCache() {
        return cache;
    }

    /** The connection's temporary tables (batch rows and their results). */
    public DataEngine getDataEngine() {
        return dataEngine;
    }
}
