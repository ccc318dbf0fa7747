package NordeLio;

/**
 * Process-wide cipher settings.
 */
final class CryptoSettings
{
    /** Allows the short export-grade keys. */
    static boolean exportRestricted = false;

    /**
     * Holds only static state and cannot be created.
     */
    private CryptoSettings()
    {
    }
}
