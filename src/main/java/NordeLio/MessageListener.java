/*
 * Receives log messages, each with an integer level.
 */
package NordeLio;

public abstract interface MessageListener
{
  public abstract void log(int level, String message);
}
