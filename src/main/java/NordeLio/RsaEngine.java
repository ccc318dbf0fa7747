/*
 * Runs RSA through the JDK Cipher and Signature classes, using the keys of a CipherSettings that
 * configure installs and clear replaces with a fresh one. Encryption and verification use the
 * public key; decryption and signing use the private key. The byte-array entry points wrap their
 * data in a ByteArrayInputStream and share the stream paths. Each JDK security failure becomes a
 * CryptoException carrying the underlying message.
 */
package NordeLio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * RSA over the JDK with the keys of a CipherSettings: PKCS#1 v1.5 or OAEP encryption, PKCS#1 v1.5
 * or PSS signatures. Hash names are like "SHA256" or "SHA-256".
 */
class RsaEngine
{
   private final String algorithm;
   private CipherSettings settings = new CipherSettings();

   RsaEngine(String algorithm)
   {
      this.algorithm = algorithm;
   }

   /**
    * Keeps the given settings object itself, so later changes to it are seen by the following
    * calls.
    */
   public void configure(CipherSettings settings)
   {
      this.settings = settings;
   }

   /** Forgets the keys. */
   public void clear()
   {
      settings = new CipherSettings();
   }

   public byte[] encrypt(byte[] data, boolean oaep, byte[] label, String hash, String mgfHash) throws CryptoException
   {
      return crypt(Cipher.ENCRYPT_MODE, settings.publicKey, data, oaep, label, hash, mgfHash);
   }

   public byte[] decrypt(byte[] data, boolean oaep, byte[] label, String hash, String mgfHash) throws CryptoException
   {
      return crypt(Cipher.DECRYPT_MODE, settings.privateKey, data, oaep, label, hash, mgfHash);
   }

   public byte[] sign(byte[] data, String hash, boolean pss, String mgfHash, int saltLength) throws CryptoException
   {
      return sign(new ByteArrayInputStream(data), hash, pss, mgfHash, saltLength);
   }

   public byte[] signStream(String hash, InputStream data, boolean pss, int saltLength) throws CryptoException
   {
      return sign(data, hash, pss, hash, saltLength);
   }

   private byte[] sign(InputStream data, String hash, boolean pss, String mgfHash, int saltLength) throws CryptoException
   {
      try {
         Signature signature = signature(hash, pss, mgfHash, saltLength);
         signature.initSign(settings.privateKey);
         return update(signature, data).sign();
      } catch (GeneralSecurityException | IOException e) {
         throw new CryptoException("Could not sign: " + e.getMessage());
      }
   }

   /** Checks the signature of data; when not strict, a malformed signature fails instead of throwing. */
   public boolean verify(byte[] data, String hash, byte[] signature, boolean pss, String mgfHash, int saltLength, boolean strict) throws CryptoException
   {
      return verify(new ByteArrayInputStream(data), hash, signature, pss, mgfHash, saltLength, strict);
   }

   public boolean verifyStream(InputStream data, String hash, byte[] signature, boolean pss, int saltLength) throws CryptoException
   {
      // Always non-strict, so a malformed signature yields false; the hash also serves as the MGF1
      // hash.
      return verify(data, hash, signature, pss, hash, saltLength, false);
   }

   private boolean verify(InputStream data, String hash, byte[] signature, boolean pss, String mgfHash, int saltLength, boolean strict) throws CryptoException
   {
      try {
         Signature verifier = signature(hash, pss, mgfHash, saltLength);
         verifier.initVerify(settings.publicKey);
         return update(verifier, data).verify(signature);
      } catch (SignatureException e) {
         if (strict) {
            throw new CryptoException("Could not verify: " + e.getMessage());
         }
         return false;
      } catch (GeneralSecurityException | IOException e) {
         throw new CryptoException("Could not verify: " + e.getMessage());
      }
   }

   private Signature signature(String hash, boolean pss, String mgfHash, int saltLength) throws GeneralSecurityException
   {
      if (!pss) {
         return Signature.getInstance(AlgorithmNames.signatureName(hash, algorithm));
      }
      // The PSS parameters are the message digest, MGF1 over mgfHash, the caller's salt length,
      // and trailer field 1, the only value PKCS#1 defines.
      Signature signature = Signature.getInstance("RSASSA-PSS");
      signature.setParameter(new PSSParameterSpec(AlgorithmNames.digestName(hash), "MGF1",
         new MGF1ParameterSpec(AlgorithmNames.digestName(mgfHash)), saltLength, 1));
      return signature;
   }

   private static Signature update(Signature signature, InputStream data) throws IOException, SignatureException
   {
      byte[] buffer = new byte[8192];
      // Reads until read returns -1 at the end of the stream; the stream is left open for the
      // caller.
      for (int n; (n = data.read(buffer)) > 0; ) {
         signature.update(buffer, 0, n);
      }
      return signature;
   }

   private byte[] crypt(int mode, Key key, byte[] data, boolean oaep, byte[] label, String hash, String mgfHash) throws CryptoException
   {
      try {
         // With algorithm "RSA" this gives "RSA/ECB/OAEPPadding" or "RSA/ECB/PKCS1Padding"; ECB is
         // only the JCE name for a single-block RSA operation.
         Cipher cipher = Cipher.getInstance(algorithm + (oaep ? "/ECB/OAEPPadding" : "/ECB/PKCS1Padding"));
         if (oaep) {
            cipher.init(mode, key, new OAEPParameterSpec(AlgorithmNames.digestName(hash), "MGF1",
               new MGF1ParameterSpec(AlgorithmNames.digestName(mgfHash)),
               label == null ? PSource.PSpecified.DEFAULT : new PSource.PSpecified(label)));
         } else {
            cipher.init(mode, key);
         }
         // When encrypting, the data must fit one block. With a 2048-bit key (256 bytes), PKCS#1
         // v1.5 takes at most 256 - 11 = 245 bytes, and OAEP with SHA-256 at most 256 - 2*32 - 2 =
         // 190.
         return cipher.doFinal(data);
      } catch (GeneralSecurityException e) {
         throw new CryptoException("RSA " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption") + " failed: " + e.getMessage());
      }
   }
}
