/*
 * Adds an integer count of a named date part to a datetime and returns the result as a string. The
 * arguments are the part name, the count and the datetime, plus an optional format. The part name
 * is lower-cased and looked up in a static alias table, and the id it finds selects which add
 * method of the parsed DateTimeValue is called. The result is formatted with the given format, or
 * with toString when there is none.
 */
package NordeLio;

import java.util.Hashtable;

public class DateAddFunction extends FormulaFunction implements ValueResolver2
{
    /**
     * Maps each part alias to a part id; several aliases share one id, and all keys are lower case
     * because the lookup lower-cases its key.
     */
    private static Hashtable partIds = new Hashtable();
    static
    {
        partIds.put("year", 0);
        partIds.put("yy", 0);
        partIds.put("yyyy", 0);
        partIds.put("quarter", 1);
        partIds.put("qq", 1);
        partIds.put("q", 1);
        partIds.put("month", 2);
        partIds.put("mm", 2);
        partIds.put("m", 2);
        partIds.put("dayofyear", 3);
        partIds.put("dy", 3);
        partIds.put("y", 3);
        partIds.put("day", 4);
        partIds.put("dd", 4);
        partIds.put("d", 4);
        partIds.put("week", 5);
        partIds.put("wk", 5);
        partIds.put("ww", 5);
        partIds.put("weekday", 6);
        partIds.put("dw", 6);
        partIds.put("hour", 7);
        partIds.put("hh", 7);
        partIds.put("minute", 8);
        partIds.put("mi", 8);
        partIds.put("n", 8);
        partIds.put("second", 9);
        partIds.put("ss", 9);
        partIds.put("s", 9);
        partIds.put("millisecond", 10);
        partIds.put("ms", 10);
        partIds.put("microsecond", 11);
        partIds.put("mcs", 11);
        partIds.put("nanosecond", 12);
        partIds.put("ns", 12);
    }

    @Override
    public String evaluate(String[] args) throws ContextException
    {
        if (args.length < 3)
            throw ErrorFactory.create(Strings.nameOf(this),
                    "You must set three or four parameters.", new Object[0]);
        if (args.length > 4)
            throw ErrorFactory.create(Strings.nameOf(this),
                    "You must set three or four parameters.", new Object[0]);

        // A count that is not an integer, including a decimal such as 1.5, is reported together
        // with the text that was given.
        int incr = 0;
        try {
            incr = Integer.parseInt(args[1]);
        } catch (Exception ex) {
            throw ErrorFactory.create(Strings.nameOf(this),
                    "You must provide an integer. Provided [{0}].", new Object[]{args[1]});
        }
        DateTimeValue dt = null;
        try {
            dt = DateTimeValue.parse(args[2]);
        } catch (Exception ex) {
            throw ErrorFactory.create(Strings.nameOf(this),
                    "The value is not a valid datetime. Provided [{0}].", new Object[]{args[2]});
        }
        String format = null;
        if (args.length > 3)
            format = args[3];
        // A null part name becomes empty, which has no id and so reaches the invalid-part error;
        // toLowerCase uses the default locale.
        String partName = args[0] == null ? "" : args[0].toLowerCase();
        int part = -1;
        if (partIds.containsKey(partName))
            part = (Integer) partIds.get(partName);
        // A quarter adds 3 months, so 2 quarters add 6 months, and a week adds 7 days;
        // day-of-year, day and weekday all add plain days.
        switch(part) {
            case 0:
                dt.addYears(incr);
                break;
            case 1:
                dt.addMonths((3*incr));
                break;
            case 2:
                dt.addMonths(incr);
                break;
            case 3:
                dt.addDays(incr);
                break;
            case 4:
                dt.addDays(incr);
                break;
            case 5:
                dt.addDays(7*incr);
                break;
            case 6:
                dt.addDays(incr);
                break;
            case 7:
                dt.addHours(incr);
                break;
            case 8:
                dt.addMinutes(incr);
                break;
            case 9:
                dt.addSeconds(incr);
                break;
            case 10:
                dt.addMilliseconds(incr);
                break;
            // Microsecond and nanosecond are recognized as parts, but they throw instead of adding
            // anything.
            case 11:
                throw ErrorFactory.create("dateadd", "Microsecond is not yet supported.", new Object[0]);
            case 12:
                throw ErrorFactory.create("dateadd", "Nanosecond is not yet supported.", new Object[0]);
            default:
                throw ErrorFactory.create("dateadd", "Invalid date part string [{0}].", new Object[]{partName});
        }
        // A fourth argument that is null also falls back to toString.
        if (format == null)
            return dt.toString();
        else
            return dt.format(format);
    }
}
