package NordeLio;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.util.Arrays;
import java.util.function.Function;

/**
 * The domain parameters of a prime curve as unsigned bytes; the known curves come from the JDK
 * by their identifier (OID).
 */
class EcCurveParameters
{
  byte[] prime;
  byte[] coefficientA;
  byte[] coefficientB;
  byte[] generatorX;
  byte[] generatorY;
  byte[] order;
  /**
   * Stays 1 unless forIdentifier sets it from the JDK's spec.
   */
  int cofactor = 1;

  /** The seed does not count in the curve's identity and is not kept. */
  EcCurveParameters(byte[] prime, byte[] a, byte[] b, byte[] gx, byte[] gy, byte[] order, byte[] seed)
  {
    this.prime = prime;
    this.coefficientA = a;
    this.coefficientB = b;
    this.generatorX = gx;
    this.generatorY = gy;
    this.order = order;
  }

  /** The parameters of the known curve with this identifier, null when there is none. */
  static EcCurveParameters forIdentifier(String identifier)
  {
    // Only identifiers listed in EcCurves are looked up. Any other identifier gives null without
    // asking the JDK.
    if (EcCurves.idOfIdentifier(identifier) < 0) {
      return null;
    }
    try {
      AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
      parameters.init(new ECGenParameterSpec(identifier));
      ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
      // getIdentifier compares with Arrays.equals, so parameters from elsewhere must use this same
      // unsigned encoding, of the same length, to match.
      Function<BigInteger, byte[]> u = Bytes::unsigned;
      EcCurveParameters curve = new EcCurveParameters(u.apply(((ECFieldFp) spec.getCurve().getField()).getP()),
        u.apply(spec.getCurve().getA()), u.apply(spec.getCurve().getB()), u.apply(spec.getGenerator().getAffineX()),
        u.apply(spec.getGenerator().getAffineY()), u.apply(spec.getOrder()), null);
      // The cofactor is kept but plays no part in getIdentifier's comparison.
      curve.cofactor = spec.getCofactor();
      return curve;
    } catch (GeneralSecurityException e) {
      return null;
    }
  }

  /** The identifier of the known curve with these parameters, null when there is none. */
  String getIdentifier()
  {
    // Runs until identifierOf gives null past the table's end. Each pass rebuilds the known curve
    // from the JDK.
    for (int id = 0; EcCurves.identifierOf(id) != null; id++) {
      EcCurveParameters known = forIdentifier(EcCurves.identifierOf(id));
      // Only these six values count. The cofactor and the seed are not compared.
      if (known != null && Arrays.equals(prime, known.prime) && Arrays.equals(coefficientA, known.coefficientA)
        && Arrays.equals(coefficientB, known.coefficientB) && Arrays.equals(generatorX, known.generatorX)
        && Arrays.equals(generatorY, known.generatorY) && Arrays.equals(order, known.order)) {
        return EcCurves.identifierOf(id);
      }
    }
    return null;
  }
}
