/*
 * Rewrites one query request into an array of requests for a connection.
 */
package NordeLio;

public abstract interface PlanRewriter
{
  public abstract QueryRequest[] rewritePlan(ConnectionContext connection, QueryRequest request)
    throws ContextException;
}
