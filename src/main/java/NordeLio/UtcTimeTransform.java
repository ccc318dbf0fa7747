/*
 * A rule that turns an argument-less UTC_TIME call into FORMAT(SYSUTCDATETIME(), 'HH:mm:ss') and
 * keeps any alias. matches picks out such calls, and rewrite returns every other expression
 * unchanged.
 */
package NordeLio;

final class UtcTimeTransform
  implements ExpressionRule
{
  private static final Literal timeFormat = new Literal(ValueType.STRING, "HH:mm:ss");

  /**
   * These static nodes are shared, so the same instances are placed in every rewritten call.
   */
  private static final FunctionCall utcTimeFunction = new FunctionCall("SYSUTCDATETIME", new NodeList<Expression>());

  // rewrites UTC_TIME as FORMAT(SYSUTCDATETIME(), 'HH:mm:ss')
  @Override
  public Expression rewrite(Expression expr) throws Exception
  {
    if (!Strings.equalsIgnoreCase("UTC_TIME", expr.getName()))
    {
      return expr;
    }

    FunctionCall fnCall = (FunctionCall)expr;

    NodeList params = new NodeList<>();
    params.add(utcTimeFunction);
    params.add(timeFormat);

    if (expr.hasAlias())
    {
      return new FunctionCall("FORMAT", fnCall.getAlias(), params);
    }
    return new FunctionCall("FORMAT", params);
  }

  @Override
  public boolean matches(Expression expr)
  {
    if (!(expr instanceof FunctionCall))
    {
      return false;
    }
    FunctionCall fnCall = (FunctionCall)expr;
    // UTC_TIME with arguments does not match and is left as written.
    return (Strings.equalsIgnoreCase("UTC_TIME", fnCall.getName())) && (0 == fnCall.getArguments().size());
  }
}
