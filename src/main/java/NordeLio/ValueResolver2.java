package NordeLio;

/**
 * Resolves a value from matching arrays of names and values.
 */
public abstract interface ValueResolver2
{
  public abstract String resolve(String[] names, String[] values)
    throws ContextException;
}
