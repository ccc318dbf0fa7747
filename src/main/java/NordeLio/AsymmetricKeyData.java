package NordeLio;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAKey;
import java.security.interfaces.RSAKey;

/**
 * An asymmetric key: its type (3 for EC) and its public and private parts, either of which may be
 * missing.
 */
class AsymmetricKeyData
{
  public int keyType;
  public PublicKey publicKey;
  public PrivateKey privateKey;

  /** The key size in bits, 0 when not known. */
  public int getKeySize()
  {
    // The public part is used when both are present; for RSA both share one modulus.
    Key key = publicKey != null ? publicKey : privateKey;
    if (key instanceof RSAKey) {
      return ((RSAKey) key).getModulus().bitLength();
    }
    if (key instanceof DSAKey) {
      // For DSA the size is the bit length of the prime p; EC and any other key give 0.
      return ((DSAKey) key).getParams().getP().bitLength();
    }
    return 0;
  }
}
