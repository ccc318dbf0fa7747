package NordeLio;

/**
 * Applies a licence key to the driver. There is no licence server here: every key is refused and
 * no key is made.
 */
public final class LicenseManager {
    private LicenseManager() {
    }

    public static void apply(String license, boolean install) throws ContextException {
        // This always throws, whatever the key or the install flag.
        throw new ContextException("License", "The license key could not be validated: the license server refused it.");
    }
}
