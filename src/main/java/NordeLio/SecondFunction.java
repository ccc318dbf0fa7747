package NordeLio;

import java.sql.Types;

public class SecondFunction extends ScalarFunction {
	public SecondFunction() {
		// Takes exactly one argument.
		super("SECOND", Types.INTEGER, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext ctx, Object[] args)
		throws Exception {
		checkArguments(args);
		if (isNull(args[0]))
			return null;
		// Null gives null; a value that cannot be converted falls back to a fresh DateTimeValue.
		DateTimeValue time = converter.toDate(args[0], new DateTimeValue());
		return time.getSecond();
	}
}
