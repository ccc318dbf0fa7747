package NordeLio;

import java.security.MessageDigest;

/**
 * A hash fed block by block; the value of the last final block is kept.
 */
class DigestEngine
{
    final MessageDigest digest;
    /**
     * Null until computeHash or transformFinalBlock has run.
     */
    byte[] hash;

    DigestEngine(MessageDigest digest)
    {
        this.digest = digest;
    }

    public byte[] computeHash(byte[] data)
    {
        // Drops any blocks fed since the last final block, so the hash covers data alone.
        digest.reset();
        hash = digest.digest(data);
        return hash;
    }

    public void reset()
    {
        digest.reset();
    }

    /** Hashes the block and copies it to output, as a transform does. */
    public void transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset)
    {
        digest.update(input, offset, length);
        // The copy is skipped when output is the same region as input.
        if (output != input || outputOffset != offset) {
            System.arraycopy(input, offset, output, outputOffset, length);
        }
    }

    public void transformFinalBlock(byte[] input, int offset, int length)
    {
        digest.update(input, offset, length);
        // digest() also resets the MessageDigest, so the next block starts a new hash.
        hash = digest.digest();
    }
}
