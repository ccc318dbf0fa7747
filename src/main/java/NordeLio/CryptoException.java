package NordeLio;

/**
 * Error of the hash, cipher, signature and key classes.
 */
public class CryptoException extends Exception {
    /**
     * Carries a message only; no cause is chained.
     */
    public CryptoException(String message) {
        super(message);
    }
}
