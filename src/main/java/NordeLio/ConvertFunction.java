package NordeLio;

public class ConvertFunction extends FormulaFunction
        implements ValueResolver2
{
    @Override
    public String evaluate(String paramString, String[] paramArrayOfString)
            throws ContextException
    {
        try
        {
            DateTimeValue localCalendarTime1 = DateTimeValue.now();

            String str = null;
            if (paramArrayOfString != null) {
                if (paramArrayOfString.length > 1)
                    str = paramArrayOfString[1];
                if ((paramArrayOfString.length > 0) &&
                        (!Strings.isEmpty(paramArrayOfString[0]))) {
                    // The second parameter is the format used for both dates; an empty or missing
                    // first parameter means now.
                    localCalendarTime1 = DateTimeValue.parse(paramArrayOfString[0], str);
                }
            }

            DateTimeValue localCalendarTime2 = Strings.parseDate(paramString, DateTimeValue.now(), str);

            // Any parse failure is rethrown as a ContextException under this function's name.
            return Strings.toDisplayString(localCalendarTime2.adjustTo(localCalendarTime1));
        } catch (Exception localException) {
            throw new ContextException(Strings.nameOf(this), Strings.errorMessage(localException));
        }
    }
}
