package NordeLio;

class ThisQuarterRange extends CellRangeHolder
{
    public ThisQuarterRange(final CellContext context) {
        super(context);
    }
    
    @Override
    public String getName() {
        return "THIS_QUARTER";
    }
    
    @Override
    public Literal getStart() {
        final DateTimeValue localNow = context.now();
        // move back to the first month of the current quarter
        localNow.addMonths(-1 * ((localNow.getMonth() - 1) % 3));
        final DateTimeValue quarterStart = new DateTimeValue(localNow.getYear(), localNow.getMonth(), 1, 0, 0, 0);
        return new Literal(ValueType.DATETIME, context.format(quarterStart));
    }
    
    @Override
    public Literal getEnd() {
        final DateTimeValue localNow = context.now();
        // move forward to the first month of the next quarter
        localNow.addMonths(3 - (localNow.getMonth() - 1) % 3);
        final DateTimeValue quarterEnd = new DateTimeValue(localNow.getYear(), localNow.getMonth(), 1, 0, 0, 0);
        return new Literal(ValueType.DATETIME, context.format(quarterEnd));
    }
}
