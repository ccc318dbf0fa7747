package NordeLio;

class LastNQuartersPeriod extends CellRangeHolder
{
    public LastNQuartersPeriod(CellContext paramTimeSeriesProperties)
    {
        super(paramTimeSeriesProperties);
    }

    @Override
    public String getName() {
        return "LAST_N_QUARTERS";
    }

    @Override
    public Literal getStart()
    {
        DateTimeValue localCalendarTime = context.now();
        // Goes back to the quarter's first month, then count more quarters, e.g. May with count 1:
        // -(1+3) = -4, which gives January.
        int i = -1 * ((localCalendarTime.getMonth() - 1) % 3 + 3 * this.index);

        localCalendarTime.addMonths(i);
        // Truncated to midnight on the 1st.
        localCalendarTime = new DateTimeValue(localCalendarTime.getYear(), localCalendarTime.getMonth(), 1, 0, 0, 0);

        return new Literal(ValueType.DATETIME, this.context.format(localCalendarTime));
    }

    @Override
    public Literal getEnd()
    {
        DateTimeValue localCalendarTime = context.now();
        int i = -1 * ((localCalendarTime.getMonth() - 1) % 3);

        localCalendarTime.addMonths(i);
        localCalendarTime = new DateTimeValue(localCalendarTime.getYear(), localCalendarTime.getMonth(), 1, 0, 0, 0);

        return new Literal(ValueType.DATETIME, this.context.format(localCalendarTime));
    }
}
