/*
 * Defines the THIS_YEAR period as a formatted datetime range from midnight on the first day of the
 * current year to midnight on the first day of the next year.
 */
package NordeLio;

class ThisYearPeriod extends CellRangeHolder
{
	public ThisYearPeriod(CellContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "THIS_YEAR";
	}

	@Override
	public Literal getStart()
	{
		DateTimeValue now = context.now();

		now = new DateTimeValue(now.getYear(), 1, 1, 0, 0, 0);
		return new Literal(ValueType.DATETIME, context.format(now));
	}

	@Override
	public Literal getEnd()
	{
		DateTimeValue now = context.now();
		now.addYears(1);

		now = new DateTimeValue(now.getYear(), 1, 1, 0, 0, 0);
		return new Literal(ValueType.DATETIME, context.format(now));
	}
}
