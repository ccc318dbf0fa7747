/*
 * Wraps a JDK EC key and passes every Key and ECKey call through to it, so subclasses only add the
 * accessor for their own part of the wrapped key.
 */
package NordeLio;

import java.security.Key;
import java.security.interfaces.ECKey;
import java.security.spec.ECParameterSpec;

/**
 * Base of the EC key classes: the JDK key inside answers for them.
 */
abstract class EcJdkKey<K extends Key & ECKey> implements Key, ECKey
{
  private static final long serialVersionUID = 1L;
  /**
   * Set once by the constructor; subclasses read it to answer getS or getW.
   */
  protected final K key;

  EcJdkKey(K key)
  {
    this.key = key;
  }

  @Override
  public ECParameterSpec getParams()
  {
    return key.getParams();
  }

  @Override
  public String getAlgorithm()
  {
    return key.getAlgorithm();
  }

  @Override
  public String getFormat()
  {
    return key.getFormat();
  }

  @Override
  public byte[] getEncoded()
  {
    return key.getEncoded();
  }
}
