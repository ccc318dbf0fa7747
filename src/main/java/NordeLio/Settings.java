package NordeLio;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Engine settings of this process, read by the statement pipeline.
 */
public final class Settings {
    public static final Settings current = new Settings();
    private final Map<SettingKey, String> values = new ConcurrentHashMap<SettingKey, String>();

    /** The value of the setting, else the first default, else null. */
    public String getValue(SettingKey key, String[] defaults) {
        String v = values.get(key);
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
}
