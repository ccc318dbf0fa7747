package NordeLio;

import java.io.InputStream;

/**
 * Thin wrapper that passes every call to an RSA CipherEngine.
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
   public byte[] encrypt(byte[] res, boolean idXml, byte[] protectedData, String key, String optKey) throws CryptoException {
      return this.rsaEngine.encrypt(res, idXml, protectedData, key, optKey);
   }

   @Override
   public byte[] decrypt(byte[] res, boolean idXml, byte[] protectedData, String key, String optKey) throws CryptoException {
      return this.rsaEngine.decrypt(res, idXml, protectedData, key, optKey);
   }

   public byte[] signStream(InputStream data, String key, boolean flag, int size) throws CryptoException {
      // The engine takes key before data, so the arguments are reordered here.
      return this.rsaEngine.signStream(key, data, flag, size);
   }

   @Override
   public byte[] sign(byte[] vData, String resId, boolean idXml, String key, int size) throws CryptoException {
      return this.rsaEngine.sign(vData, resId, idXml, key, size);
   }

   public boolean verifyStream(byte[] signature, InputStream data, String key, boolean flag, int size) throws CryptoException {
      // The engine's argument order is data, key, then signature, which differs from this method's
      // order.
      return this.rsaEngine.verifyStream(data, key, signature, flag, size);
   }

   @Override
   public boolean verify(byte[] sData, byte[] protectedData, String key, boolean idXml, String optKey, int size, boolean strict) throws CryptoException {
      // The engine takes protectedData and key before sData.
      return this.rsaEngine.verify(protectedData, key, sData, idXml, optKey, size, strict);
   }
}
