package NordeLio;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings read by the statement pipeline and the connection setup: those of this process
 * (current), and those of one connection, which also carry its licence key.
 */
public final class Settings {
    /**
     * Shared by the whole process. Since it has no connection, its getLicense always gives null.
     */
    public static final Settings current = new Settings(null);
    private final ExcelConnection connection;
    /**
     * A ConcurrentHashMap refuses null values, which is why setValue turns a null into a removal.
     */
    private final Map<SettingKey, String> values = new ConcurrentHashMap<SettingKey, String>();

    Settings(ExcelConnection connection) {
        this.connection = connection;
    }

    /** The value of the setting, else the first default, else null. */
    public String getValue(SettingKey key, String[] defaults) {
        String v = values.get(key);
        // An empty defaults array gives null. The array itself must not be null.
        return v != null ? v : defaults.length > 0 ? defaults[0] : null;
    }

    /** Sets the value; null removes it. */
    public void setValue(SettingKey key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /** The licence key set on the connection (the License property), or null. */
    public String getLicense() {
        return connection == null ? null : connection.getProperty("License");
    }
}
