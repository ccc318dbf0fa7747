package NordeLio;

/**
 * The names of the engine settings.
 */
public enum SettingKey {
    /**
     * Each constant is a key in the value map of a Settings.
     */
    NormalizationOptions
}
