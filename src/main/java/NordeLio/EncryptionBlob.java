/*
 * Plain holder that pairs a key byte array with a data byte array.
 */
package NordeLio;

class EncryptionBlob {
   public byte[] keyBytes;
   public byte[] dataBytes;
}
