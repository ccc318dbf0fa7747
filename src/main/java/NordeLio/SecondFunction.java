package NordeLio;

public class SecondFunction extends ScalarFunction {
	public SecondFunction() {
		// Takes exactly one argument.
		super("SECOND", 4, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext paramContext, Object[] paramArrayOfObject)
		throws Exception {
		checkArguments(paramArrayOfObject);
		if (isNull(paramArrayOfObject[0]))
			return null;
		// Null gives null; a value that cannot be converted falls back to a fresh DateTimeValue.
		DateTimeValue time = converter.toDate(paramArrayOfObject[0], new DateTimeValue());
		return time.getSecond();
	}
}
