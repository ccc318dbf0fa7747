package NordeLio;

import java.io.InputStream;

/**
 * Thin wrapper that passes every call to an RsaEngine.
 */
public class RsaCipher implements CipherProvider {
   RsaEngine rsaEngine = new RsaEngine("RSA");
   CipherSettings settings = new CipherSettings();

   @Override
   public void setSettings(CipherSettings settings) throws CryptoException {
      // A new engine is built on every settings change, so nothing from the earlier configuration
      // carries over.
      this.rsaEngine = new RsaEngine("RSA");
      this.rsaEngine.configure(settings);
      this.settings = settings;
   }

   @Override
   public CipherSettings getSettings() {
      return this.settings;
   }

   @Override
   public void clear() {
      this.rsaEngine.clear();
   }

   @Override
   public byte[] encrypt(byte[] data, boolean oaep, byte[] label, String hash, String mgfHash) throws CryptoException {
      return this.rsaEngine.encrypt(data, oaep, label, hash, mgfHash);
   }

   @Override
   public byte[] decrypt(byte[] data, boolean oaep, byte[] label, String hash, String mgfHash) throws CryptoException {
      return this.rsaEngine.decrypt(data, oaep, label, hash, mgfHash);
   }

   public byte[] signStream(InputStream data, String hash, boolean pss, int saltLength) throws CryptoException {
      // The engine takes hash before data, so the arguments are reordered here.
      return this.rsaEngine.signStream(hash, data, pss, saltLength);
   }

   @Override
   public byte[] sign(byte[] data, String hash, boolean pss, String mgfHash, int saltLength) throws CryptoException {
      return this.rsaEngine.sign(data, hash, pss, mgfHash, saltLength);
   }

   public boolean verifyStream(byte[] signature, InputStream data, String hash, boolean pss, int saltLength) throws CryptoException {
      // The engine's argument order is data, hash, then signature, which differs from this method's
      // order.
      return this.rsaEngine.verifyStream(data, hash, signature, pss, saltLength);
   }

   @Override
   public boolean verify(byte[] signature, byte[] data, String hash, boolean pss, String mgfHash, int saltLength, boolean strict) throws CryptoException {
      // The engine takes data and hash before signature.
      return this.rsaEngine.verify(data, hash, signature, pss, mgfHash, saltLength, strict);
   }
}
