package NordeLio;

public class Log10Function extends ScalarFunction {
	public Log10Function() {
		super("LOG10", 8, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext paramContext, Object[] paramArrayOfObject)
		throws Exception {
		checkArguments(paramArrayOfObject);
		if (isNull(paramArrayOfObject[0]))
			return null;
		// A null argument yields null; a value that cannot be converted falls back to 1.0, whose
		// log10 is 0.
		return toValue(Math.log10(converter.toDouble(paramArrayOfObject[0], 1.0D)));
	}
}
