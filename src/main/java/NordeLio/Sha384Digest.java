/*
 * An HmacDigest using "SHA384"; the no-argument constructor passes a null key.
 */
package NordeLio;

public class Sha384Digest extends HmacDigest {

  public Sha384Digest() throws CryptoException {
    this(null);
  }

  public Sha384Digest(byte[] key)
    throws CryptoException {
    super("SHA384", key);
  }

}
