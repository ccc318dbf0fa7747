/*
 * Describes a block cipher with a 64-bit block and IV and a 128-bit default key, and hands its
 * mode, padding and block size to the engines it creates. Under export restriction the smallest
 * allowed key is 40 bits instead of 112; either range runs to 128 bits in steps of 8.
 */
package NordeLio;

public class BlockCipherSpec extends CipherSpecBase {

  public BlockCipherSpec() {
    keySizes = new SizeRange[] {
      new SizeRange(CryptoSettings.exportRestricted ? 40 : 112, 128, 8)
    };
    blockSizes = new SizeRange[] { new SizeRange(64, 64, 0) };
    ivBits = 64;
    blockBits = 64;
    keyBits = 128;
    mode = 1;
    padding = 1;
  }

  @Override
  public CipherEngine createEncryptor(byte[] key, byte[] iv)
    throws CryptoException {
    return new CipherEncryptor
      (key, iv, mode, padding, blockBits);
  }

  @Override
  public CipherEngine createDecryptor(byte[] key, byte[] iv)
    throws CryptoException {
    return new CipherDecryptor
      (key, iv, mode, padding, blockBits);
  }

  @Override
  public void generateKey()
    throws CryptoException {
    // keyBits / 8 gives 16 random bytes for the default 128-bit key, stored through setKeyBytes.
    byte[] key = SecureRandomSource.nextDefaultBytes(keyBits / 8);
    setKeyBytes(key);
  }

  @Override
  public void generateIv()
    throws CryptoException {
    // ivBits / 8 gives 8 random bytes.
    byte[] iv = SecureRandomSource.nextDefaultBytes(ivBits / 8);
    setIvBytes(iv);
  }

  @Override
  public void setKeyBytes(byte[] key)
    throws CryptoException {
    super.setKeyBytes(key);
  }

}
