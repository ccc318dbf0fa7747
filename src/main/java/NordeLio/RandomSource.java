package NordeLio;

/**
 * A source of random bytes.
 */
abstract class RandomSource
{
  /**
   * The array's length sets how many bytes are drawn.
   */
  public abstract void nextBytes(byte[] bytes);
}
