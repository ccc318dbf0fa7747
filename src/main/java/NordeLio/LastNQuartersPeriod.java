/*
 * Date range that ends on the first day of the current quarter and starts index quarters earlier,
 * both formatted as DATETIME literals.
 */
package NordeLio;

class LastNQuartersPeriod extends CellRangeHolder
{
    public LastNQuartersPeriod(CellContext context)
    {
        super(context);
    }

    @Override
    public String getName() {
        return "LAST_N_QUARTERS";
    }

    @Override
    public Literal getStart()
    {
        DateTimeValue date = context.now();
        // Months back to the quarter start, plus three per quarter: in August with index 2,
        // (8-1)%3+6 = 7, so the start is 1 January.
        int i = -1 * ((date.getMonth() - 1) % 3 + 3 * this.index);

        date.addMonths(i);
        date = new DateTimeValue(date.getYear(), date.getMonth(), 1, 0, 0, 0);

        return new Literal(ValueType.DATETIME, this.context.format(date));
    }

    @Override
    public Literal getEnd()
    {
        DateTimeValue date = context.now();
        int i = -1 * ((date.getMonth() - 1) % 3);

        date.addMonths(i);
        date = new DateTimeValue(date.getYear(), date.getMonth(), 1, 0, 0, 0);

        return new Literal(ValueType.DATETIME, this.context.format(date));
    }
}
