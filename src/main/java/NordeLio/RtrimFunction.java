/*
 * RTRIM over exactly one argument, which is converted to a string and passed to Strings.rtrim.
 */
package NordeLio;

import java.sql.Types;

public class RtrimFunction extends ScalarFunction
{
	public RtrimFunction()
	{
		super("RTRIM", Types.VARCHAR, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception
	{
		checkArguments(args);
		return Strings.rtrim(converter.asString(args[0], null));
	}
}
