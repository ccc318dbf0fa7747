/*
 * LOG with one or two arguments, computed as ln(x)/ln(b) with b defaulting to e, so LOG(8, 2)
 * gives 3; a null first argument gives null.
 */
package NordeLio;

import java.sql.Types;

public class LogFunction extends ScalarFunction
{
	public LogFunction()
	{
		super("LOG", Types.DOUBLE, 1, 2);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception
	{
		checkArguments(args);

		if (isNull(args[0]))
			return null;

		double x = converter.toDouble(args[0], 1.0);
		double b = Math.E;

		if (args.length > 1)
			b = converter.toDouble(args[1], b);

		return toValue(Math.log(x) / Math.log(b));
	}
}
