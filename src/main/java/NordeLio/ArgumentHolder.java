package NordeLio;

/**
 * Holds an array of arguments.
 */
class ArgumentHolder
{
  /**
   * The array is stored and returned as given, not copied.
   */
  private Object[] args;

  public Object[] getArgs()
  {
    return args;
  }

  public ArgumentHolder(Object[] args)
  {
    this.args = args;
  }
}
