package NordeLio;

import javax.crypto.Cipher;

/**
 * Decrypting transform of the 64-bit block cipher of BlockCipherSpec (RC2).
 */
class CipherDecryptor extends BlockTransform
{
    CipherDecryptor(byte[] key, byte[] iv, int mode, int padding, int blockBits) throws CryptoException
    {
        // The mode and padding codes index BlockTransform's tables.
        super(rc2(Cipher.DECRYPT_MODE, key, iv, mode, padding));
    }
}
