package NordeLio;

/**
 * A cipher transform in one direction: encrypting or decrypting.
 */
interface CipherEngine
{
    /** Transforms the data as the last (or only) part of the message. */
    byte[] transformFinalBlock(byte[] input, int offset, int length) throws CryptoException;
}
