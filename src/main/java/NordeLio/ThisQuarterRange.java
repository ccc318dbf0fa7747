package NordeLio;

class ThisQuarterRange extends CellRangeHolder
{
    public ThisQuarterRange(final RequestInfo reqInfo) {
        super(reqInfo);
    }
    
    @Override
    public String getKeyword() {
        return "THIS_QUARTER";
    }
    
    @Override
    public TypedValue getStart() {
        final DateTimeValue localNow = new DateTimeValue();
        // move back to the first month of the current quarter
        localNow.addMonths(-1 * ((localNow.getMonth() - 1) % 3));
        final DateTimeValue quarterStart = new DateTimeValue(localNow.getYear(), localNow.getMonth(), 1, 0, 0, 0);
        return new TypedValue(ValueType.DATETIME, requestInfo.getTimeConverter().convert(quarterStart));
    }
    
    @Override
    public TypedValue getEnd() {
        final DateTimeValue localNow = new DateTimeValue();
        // move forward to the first month of the next quarter
        localNow.addMonths(3 - (localNow.getMonth() - 1) % 3);
        final DateTimeValue quarterEnd = new DateTimeValue(localNow.getYear(), localNow.getMonth(), 1, 0, 0, 0);
        return new TypedValue(ValueType.DATETIME, requestInfo.getTimeConverter().convert(quarterEnd));
    }
}
