/*
 * Expression rule that turns a no-argument UTC_TIMESTAMP call into SYSUTCDATETIME, keeping the
 * call's alias when it has one. matches selects those calls; rewrite returns any other name
 * unchanged.
 */
package NordeLio;

final class UtcTimestampRewriter implements ExpressionRule 
{
	@Override
	public Expression rewrite(Expression expr) throws Exception
	{
		if (!Strings.equalsIgnoreCase("UTC_TIMESTAMP", expr.getName()))
			return expr;

		FunctionCall call = (FunctionCall)expr;
		if (expr.hasAlias())
		{
			return new FunctionCall("SYSUTCDATETIME", 
				call.getAlias(),
				call.getArguments());
		}

		return new FunctionCall("SYSUTCDATETIME", call.getArguments());
	}
	
	@Override
	public boolean matches(Expression expr)
	{
		if (!(expr instanceof FunctionCall))
			return false;
		FunctionCall call = (FunctionCall)expr;
		return Strings.equalsIgnoreCase("UTC_TIMESTAMP", call.getName()) && 0 == call.getArguments().size();
	}
}
