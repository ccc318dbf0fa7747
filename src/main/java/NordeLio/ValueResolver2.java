package NordeLio;

/**
 * Resolves a value from an attribute's values and a formatter's parameters.
 */
public abstract interface ValueResolver2
{
  public abstract String resolve(String[] values, String[] params)
    throws ContextException;
}
