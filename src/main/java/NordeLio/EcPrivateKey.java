package NordeLio;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;

/**
 * An EC private key made from its value on a curve. The public point (x, y), which may be
 * missing, is not needed for it.
 */
class EcPrivateKey extends EcJdkKey<ECPrivateKey> implements ECPrivateKey
{
  private static final long serialVersionUID = 1L;

  EcPrivateKey(BigInteger d, BigInteger x, BigInteger y, ECParameterSpec spec, String curveName) throws GeneralSecurityException
  {
    // The cast relies on the EC factory returning an ECPrivateKey. A rejected spec throws
    // GeneralSecurityException.
    super((ECPrivateKey) KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(d, spec)));
  }

  @Override
  public BigInteger getS()
  {
    // The private value d, as the JDK key holds it.
    return key.getS();
  }
}
