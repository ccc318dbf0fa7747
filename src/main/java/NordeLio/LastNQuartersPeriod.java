package NordeLio;

class LastNQuartersPeriod extends CellRangeHolder
{
    public LastNQuartersPeriod(TimeSeriesProperties paramTimeSeriesProperties)
    {
        super(paramTimeSeriesProperties);
    }

    @Override
    public String getName() {
        return "LAST_N_QUARTERS";
    }

    @Override
    public TypedValue getStartOfQuartersAgo()
    {
        DateTimeValue localCalendarTime = new DateTimeValue();
        // Goes back to the quarter's first month, then count more quarters, e.g. May with count 1:
        // -(1+3) = -4, which gives January.
        int i = -1 * ((localCalendarTime.getMonth() - 1) % 3 + 3 * this.count);

        localCalendarTime.addMonths(i);
        // Truncated to midnight on the 1st.
        localCalendarTime = new DateTimeValue(localCalendarTime.getYear(), localCalendarTime.getMonth(), 1, 0, 0, 0);

        return new TypedValue(ValueType.DATETIME, this.properties.getDateFormat().format(localCalendarTime));
    }

    @Override
    public TypedValue getStartOfCurrentQuarter()
    {
        DateTimeValue localCalendarTime = new DateTimeValue();
        int i = -1 * ((localCalendarTime.getMonth() - 1) % 3);

        localCalendarTime.addMonths(i);
        localCalendarTime = new DateTimeValue(localCalendarTime.getYear(), localCalendarTime.getMonth(), 1, 0, 0, 0);

        return new TypedValue(ValueType.DATETIME, this.properties.getDateFormat().format(localCalendarTime));
    }
}
