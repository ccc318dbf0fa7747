/*
 * Implements RADIANS, converting degrees to radians and passing null through; for example, 180
 * becomes π.
 */
package NordeLio;

import java.sql.Types;

public class RadiansFunction extends ScalarFunction
{

	public RadiansFunction()
	{
		super("RADIANS", Types.DOUBLE, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext ctx, Object[] params)
		throws Exception
	{
		checkArguments(params);

		if (isNull(params[0]))
		{
			return null;
		}

		return converter.toDouble(params[0], 0.0d) * (Math.PI / 180);
	}

}
