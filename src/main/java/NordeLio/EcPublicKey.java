package NordeLio;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

/**
 * An EC public key made from its point on a curve.
 */
class EcPublicKey extends EcJdkKey<ECPublicKey> implements ECPublicKey
{
  private static final long serialVersionUID = 1L;

  /** curveName: the curve's name, which the spec already fixes. */
  EcPublicKey(BigInteger x, BigInteger y, ECParameterSpec spec, String curveName) throws GeneralSecurityException
  {
    // The cast relies on the EC factory returning an ECPublicKey. A rejected point or spec throws
    // GeneralSecurityException.
    super((ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(x, y), spec)));
  }

  @Override
  public ECPoint getW()
  {
    return key.getW();
  }
}
