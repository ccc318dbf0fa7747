/*
 * Implements LDMONTH, returning the last day of a date's month, optionally after shifting the date
 * by a number of months.
 */
package NordeLio;

import java.sql.Types;

public class EndOfMonthFunction extends ScalarFunction
{

	public EndOfMonthFunction()
	{
		super("LDMONTH", Types.DATE, 1, 2);
	}

	@Override
	public Object evaluate(EvalContext ctx, Object[] params)
		throws Exception
	{
		checkArguments(params);

		DateTimeValue date = converter.toDate(params[0], DateTimeValue.now());

		if (params.length >= 2)
		{
			// The optional second argument gives the month shift, with 0 as its conversion
			// fallback.
			final int offset = converter.asInt(params[1], 0);
			date.addMonths(offset);
		}

		return new DateTimeValue(date.getYear(), date.getMonth(), date.getLastDayOfMonth());
	}

}
