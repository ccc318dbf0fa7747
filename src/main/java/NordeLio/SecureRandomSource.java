/*
 * Supplies random bytes from two SecureRandom generators held in static fields and shared by every
 * instance: one for "NONCEANDIV" and one "DEFAULT", both requested from the BCFIPS provider and
 * each created on first use. An instance picks between them by its algorithm name. Its seed is
 * applied only if its nextBytes call is the one that first creates the default generator; in every
 * other case the seed is ignored.
 */
package NordeLio;

import java.security.SecureRandom;

class SecureRandomSource extends RandomSource
{
  private byte[] seed = null;
  private String algorithm;
  private static SecureRandom defaultRandom = null;
  private static SecureRandom nonceRandom = null;

  public static byte[] nextNonceBytes(int length)
  {
    if (nonceRandom == null)
    {
      nonceRandom = newSecureRandom("NONCEANDIV");
    }
    byte[] bytes = new byte[length];
    nonceRandom.nextBytes(bytes);
    return bytes;
  }

  public static byte[] nextDefaultBytes(int length)
  {
    if (defaultRandom == null)
    {
      defaultRandom = newSecureRandom("DEFAULT");
    }
    byte[] bytes = new byte[length];
    defaultRandom.nextBytes(bytes);
    return bytes;
  }

  public SecureRandomSource(String algorithm)
  {
    // Uppercasing makes "nonceandiv" pick the nonce generator; every other name uses the default
    // one.
    this.algorithm = algorithm.toUpperCase();
  }

  public SecureRandomSource(String algorithm, byte[] seed)
  {
    this.algorithm = algorithm.toUpperCase();
    this.seed = seed;
  }

  @Override
  public void nextBytes(byte[] bytes)
  {
    SecureRandom random;
    if (this.algorithm.equals("NONCEANDIV"))
    {
      if (nonceRandom == null)
      {
        nonceRandom = newSecureRandom("NONCEANDIV");
      }
      random = nonceRandom;
    }
    else
    {
      if (defaultRandom == null)
      {
        defaultRandom = newSecureRandom("DEFAULT");
        if ((this.seed != null) && (this.seed.length > 0))
        {
          defaultRandom.setSeed(this.seed);
        }
      }
      random = defaultRandom;
    }
    random.nextBytes(bytes);
  }

  private static SecureRandom newSecureRandom(String type)
  {
    try
    {
      return SecureRandom.getInstance(type, "BCFIPS");
    }
    catch (Exception e)
    {
      // Any failure to get the algorithm or provider is rethrown as a DecodeException carrying
      // only the message.
      throw new DecodeException(e.getMessage());
    }
  }
}
