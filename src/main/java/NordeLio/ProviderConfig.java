package NordeLio;

/**
 * The settings a statement executor is made with; the driver's own connection needs none.
 */
public class ProviderConfig {
}
