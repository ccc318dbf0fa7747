package NordeLio;

/**
 * YEAR of a date argument; a null argument gives null.
 */
public class YearFunction extends ScalarFunction
{
	public YearFunction()
	{
		super("YEAR", 4, 1, 1);
	}
	
	@Override
	public Object evaluate(EvalContext ec, Object[] recArgs) throws Exception
	{
		checkArguments(recArgs);
		if (isNull(recArgs[0])) return null;
		return converter.toDate(recArgs[0], new DateTimeValue()).getYear();
	}
}
