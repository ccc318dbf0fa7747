package NordeLio;

public class ConvertFunction extends NumericFunction
        implements ValueFunction
{
    @Override
    public String evaluate(String paramString, String[] paramArrayOfString)
            throws ContextException
    {
        try
        {
            CalendarTime localCalendarTime1 = CalendarTime.current();

            String str = null;
            if (paramArrayOfString != null) {
                if (paramArrayOfString.length > 1)
                    str = paramArrayOfString[1];
                if ((paramArrayOfString.length > 0) &&
                        (!StringUtil.isEmpty(paramArrayOfString[0]))) {
                    // The second parameter is the format used for both dates; an empty or missing
                    // first parameter means now.
                    localCalendarTime1 = CalendarTime.parse(paramArrayOfString[0], str);
                }
            }

            CalendarTime localCalendarTime2 = StringUtil.parseDate(paramString, CalendarTime.current(), str);

            // Any parse failure is rethrown as a ContextException under this function's name.
            return StringUtil.toDisplayString(localCalendarTime2.adjustTo(localCalendarTime1));
        } catch (Exception localException) {
            throw new ContextException(StringUtil.nameOf(this), StringUtil.messageOf(localException));
        }
    }
}
