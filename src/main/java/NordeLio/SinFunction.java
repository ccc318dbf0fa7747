/*
 * Implements SIN for exactly one argument with a DOUBLE result: a null input gives null, and
 * otherwise the argument is converted to double (0.0 as the fallback) and Math.sin is applied to
 * it as radians.
 */
package NordeLio;

import java.sql.Types;

public class SinFunction extends ScalarFunction
{
	public SinFunction()
	{
		super("SIN", Types.DOUBLE, 1, 1);
	}
	
	@Override
	public Object evaluate(EvalContext ec, Object[] args) throws Exception
	{
		checkArguments(args);
		
		if (isNull(args[0]))
		{
			return null;
		}
		
		double dValue = converter.toDouble(args[0], 0.0);
		return Math.sin(dValue);
	}
}
