/*
 * A named hook that sets up a request context; configure may throw any exception.
 */
package NordeLio;

public abstract interface StatementConfigurer
{
  public abstract String getName();
  
  public abstract void configure(RequestContext command)
    throws Exception;
}
