/*
 * SQL LOG10 function of exactly one argument, typed DOUBLE; a null argument gives null, and 1.0 is
 * the conversion default.
 */
package NordeLio;

import java.sql.Types;

public class Log10Function extends ScalarFunction {
	public Log10Function() {
		super("LOG10", Types.DOUBLE, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext ctx, Object[] args)
		throws Exception {
		checkArguments(args);
		if (isNull(args[0]))
			return null;
		return toValue(Math.log10(converter.toDouble(args[0], 1.0D)));
	}
}
