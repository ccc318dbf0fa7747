package NordeLio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Creates hash engines by name (SHA1, SHA-256, MD5, ...) from the JDK.
 */
final class Digests
{
    private Digests()
    {
    }

    static DigestEngine create(String name) throws CryptoException
    {
        try {
            // The name is mapped to a JDK name first. An unknown algorithm becomes a
            // CryptoException.
            return new DigestEngine(MessageDigest.getInstance(AlgorithmNames.digestName(name)));
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("Hash algorithm " + name + " is not supported.");
        }
    }

    /** The hash size in bits. */
    static int getHashSize(DigestEngine engine)
    {
        // SHA-256 gives 32 bytes, which is 256 bits.
        return engine.digest.getDigestLength() * 8;
    }

    /** The value of the last final block. */
    static byte[] getHash(DigestEngine engine)
    {
        // Null before any final block. The engine's own array is returned.
        return engine.hash;
    }
}
