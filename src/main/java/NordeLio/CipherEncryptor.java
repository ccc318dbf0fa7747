package NordeLio;

import javax.crypto.Cipher;

/**
 * Encrypting transform of the 64-bit block cipher of BlockCipherSpec (RC2).
 */
class CipherEncryptor extends BlockTransform
{
    CipherEncryptor(byte[] key, byte[] iv, int mode, int padding, int blockBits) throws CryptoException
    {
        // The mode and padding codes index BlockTransform's tables.
        super(rc2(Cipher.ENCRYPT_MODE, key, iv, mode, padding));
    }
}
