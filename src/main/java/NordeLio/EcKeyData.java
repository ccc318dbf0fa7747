/*
 * Holds the raw numbers of an EC key and turns them into key objects. The public fields are set
 * first, and then init is called; it checks them and builds the public key, the private key or
 * both over the curve spec for curveId. The static helpers map between curve ids, names and
 * ECParameterSpec values through the EcCurveParameters tables. curveIdFromSpec goes the other way:
 * it rebuilds such a table from a spec and looks up its identifier.
 */
package NordeLio;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

class EcKeyData extends AsymmetricKeyData
{
  public BigInteger publicX = null;
  public BigInteger publicY = null;
  public BigInteger privateValue = null;
  
  /**
   * -1 means no curve is set; init rejects it and getKeySize returns 0.
   */
  public int curveId = -1;
  
  public EcKeyData()
  {
    this.keyType = 3;
  }
  
  public void init(String config) throws DecodeException
  {
    if (this.curveId == -1) {
      throw new DecodeException(280, "EC key data contained no EC parameter.");
    }
    // A usable key needs both public coordinates or the private value; a single coordinate with no
    // private value fails.
    if (((this.publicX == null) || (this.publicY == null)) && (this.privateValue == null)) {
      throw new DecodeException(280, "EC key data contained no public or private values.");
    }
    try
    {
      String curveName = EcCurves.curveName(this.curveId);
      ECParameterSpec curve = getCurveSpec(this.curveId);
      if ((this.publicX != null) && (this.publicY != null)) {
        this.publicKey = new EcPublicKey(this.publicX, this.publicY, curve, curveName);
      }
      if (this.privateValue != null) {
        // The private key also gets the public coordinates, which are null when only the private
        // value was set.
        this.privateKey = new EcPrivateKey(this.privateValue, this.publicX, this.publicY, curve, curveName);
      }
    }
    catch (Exception e)
    {
      // Any failure, including an unsupported curve, is reported with this one message, and the
      // cause is dropped.
      throw new DecodeException(280, "Could not validate EC key data.");
    }
  }
  
  @Override
  public int getKeySize()
  {
    if (this.curveId != -1) {
      return EcCurves.keySize(this.curveId);
    }
    return 0;
  }
  
  public static ECParameterSpec getCurveSpec(int curveId)
  {
    try
    {
      return buildCurveSpec(curveId);
    }
    catch (CryptoException e)
    {
      // Rethrows the CryptoException as a DecodeException with the same message; this method
      // declares no throws, so DecodeException must be unchecked.
      throw new DecodeException(280, e.getMessage());
    }
  }
  
  public static ECParameterSpec buildCurveSpec(int curveId)
    throws CryptoException
  {
    EcCurveParameters data = EcCurveParameters.forIdentifier(EcCurves.identifierOf(curveId));
    if (data == null) {
      throw new CryptoException("Error decoding key: Unsupported EC curve.");
    }
    // BigInteger(1, bytes) reads each table entry as a positive magnitude; the curve gets no seed.
    EllipticCurve curve = new EllipticCurve(new ECFieldFp(new BigInteger(1, data.prime)), new BigInteger(1, data.coefficientA), new BigInteger(1, data.coefficientB), null);
    
    ECPoint p = new ECPoint(new BigInteger(1, data.generatorX), new BigInteger(1, data.generatorY));
    return new ECParameterSpec(curve, p, new BigInteger(1, data.order), data.cofactor);
  }
  
  public static int curveIdOf(String curveName)
  {
    return EcCurves.idOfName(curveName);
  }
  
  public static String curveNameOf(int curveId)
  {
    // -1 maps to null, ids 0 to 2 have fixed names, and every other id takes its name from
    // EcCurves.sshName.
    if (curveId == -1) {
      return null;
    }
    if (curveId == 0) {
      return "nistp256";
    }
    if (curveId == 1) {
      return "nistp384";
    }
    if (curveId == 2) {
      return "nistp521";
    }
    return EcCurves.sshName(curveId);
  }
  
  public static int curveIdFromSpec(ECParameterSpec spec)
  {
    if (spec == null) {
      return -1;
    }
    ECFieldFp field = (ECFieldFp)spec.getCurve().getField();
    
    // The values are compared as unsigned bytes, without the sign byte toByteArray can add.
    EcCurveParameters pc = new EcCurveParameters(toUnsignedBytes(field.getP()), toUnsignedBytes(spec.getCurve().getA()), toUnsignedBytes(spec.getCurve().getB()), toUnsignedBytes(spec.getGenerator().getAffineX()), toUnsignedBytes(spec.getGenerator().getAffineY()), toUnsignedBytes(spec.getOrder()), spec.getCurve().getSeed());
    
    return EcCurves.idOfIdentifier(pc.getIdentifier());
  }
  
  protected static byte[] toUnsignedBytes(BigInteger i)
  {
    if (i == null) {
      return null;
    }
    return Bytes.unsigned(i);
  }
}
