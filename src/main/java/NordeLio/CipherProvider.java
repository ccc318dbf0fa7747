/*
 * Declares an asymmetric cipher whose settings carry the key, while encrypt, decrypt, sign and
 * verify each take their own padding choice, hash, MGF hash and salt length on every call.
 */
package NordeLio;

/**
 * An asymmetric cipher: encryption (optionally OAEP) and signatures (optionally PSS).
 */
interface CipherProvider
{
   void setSettings(CipherSettings settings) throws CryptoException;

   CipherSettings getSettings();

   void clear();

   byte[] encrypt(byte[] data, boolean oaep, byte[] label, String hash, String mgfHash) throws CryptoException;

   byte[] decrypt(byte[] data, boolean oaep, byte[] label, String hash, String mgfHash) throws CryptoException;

   byte[] sign(byte[] data, String hash, boolean pss, String mgfHash, int saltLength) throws CryptoException;

   /**
    * The result reports whether the signature matches the data under the given hash and padding.
    */
   boolean verify(byte[] signature, byte[] data, String hash, boolean pss, String mgfHash, int saltLength, boolean strict) throws CryptoException;
}
