package NordeLio;

/**
 * A symmetric algorithm: its allowed key and block sizes, mode and padding, its key and IV, and
 * the transforms it makes.
 */
abstract class CipherSpecBase
{
    protected SizeRange[] keySizes;
    protected SizeRange[] blockSizes;
    protected int ivBits;
    protected int blockBits;
    protected int keyBits;
    /** 1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS. */
    protected int mode;
    /** 1 none, 2 PKCS#7, 5 ISO 10126. */
    protected int padding;
    protected byte[] key;
    protected byte[] iv;

    public abstract CipherEngine createEncryptor(byte[] key, byte[] iv) throws CryptoException;

    public abstract CipherEngine createDecryptor(byte[] key, byte[] iv) throws CryptoException;

    /** Sets a new random key. */
    public abstract void generateKey() throws CryptoException;

    /** Sets a new random IV. */
    public abstract void generateIv() throws CryptoException;

    /**
     * Accepts the key only if its bit length lies in one of keySizes; 16 bytes is 128 bits. With
     * no ranges, every key is refused.
     */
    public void setKeyBytes(byte[] key) throws CryptoException
    {
        int bits = key.length * 8;
        for (SizeRange range : keySizes) {
            if (range.contains(bits)) {
                // Copied, so later changes to the caller's array do not reach the key.
                this.key = key.clone();
                keyBits = bits;
                return;
            }
        }
        throw new CryptoException("Specified key is not a valid size for this algorithm.");
    }

    public void setIvBytes(byte[] iv) throws CryptoException
    {
        // The IV must be exactly ivBits long, e.g. 16 bytes for 128 bits; it is copied like the
        // key.
        if (iv.length * 8 != ivBits) {
            throw new CryptoException("Specified initialization vector does not match the block size for this algorithm.");
        }
        this.iv = iv.clone();
    }
}
