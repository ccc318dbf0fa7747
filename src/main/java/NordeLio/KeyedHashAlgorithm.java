package NordeLio;

/**
 * Base of the keyed hashes: data goes to hashCore, hashFinal gives the value.
 */
abstract class KeyedHashAlgorithm
{
    protected byte[] keyValue;
    protected byte[] hashValue;
    protected int hashSizeBits;

    public abstract void setKey(byte[] key) throws CryptoException;

    public abstract void reset() throws CryptoException;

    protected abstract void hashCore(byte[] data, int offset, int length) throws CryptoException;

    protected abstract byte[] hashFinal() throws CryptoException;

    /** The hash of data, as a new array. */
    public byte[] computeHash(byte[] data) throws CryptoException
    {
        // The whole array goes in one call, from offset 0.
        hashCore(data, 0, data.length);
        // The copy keeps callers from changing an array that hashFinal may still hold.
        return hashFinal().clone();
    }
}
