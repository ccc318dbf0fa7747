/*
 * Implements YEAR for exactly one argument: a null input gives null, and otherwise the argument is
 * converted to a date value whose year is returned as an INTEGER.
 */
package NordeLio;

import java.sql.Types;

public class YearFunction extends ScalarFunction
{
	public YearFunction()
	{
		super("YEAR", Types.INTEGER, 1, 1);
	}
	
	@Override
	public Object evaluate(EvalContext ec, Object[] args) throws Exception
	{
		checkArguments(args);
		if (isNull(args[0])) return null;
		return converter.toDate(args[0], new DateTimeValue()).getYear();
	}
}
