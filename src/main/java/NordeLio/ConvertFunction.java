/*
 * Formula function that parses the value as a date and returns its display form after adjusting it
 * to a reference date.
 */
package NordeLio;

public class ConvertFunction extends FormulaFunction
        implements ValueResolver2
{
    @Override
    public String evaluate(String value, String[] params)
            throws ContextException
    {
        try
        {
            DateTimeValue reference = DateTimeValue.now();

            // params[1], when given, is the format for both the reference date in params[0] and
            // the value. A missing or empty params[0] leaves the reference at now, and any failure
            // becomes a ContextException named after this function.
            String format = null;
            if (params != null) {
                if (params.length > 1)
                    format = params[1];
                if ((params.length > 0) &&
                        (!Strings.isEmpty(params[0]))) {
                    reference = DateTimeValue.parse(params[0], format);
                }
            }

            DateTimeValue date = Strings.parseDate(value, DateTimeValue.now(), format);

            return Strings.toDisplayString(date.adjustTo(reference));
        } catch (Exception e) {
            throw new ContextException(Strings.nameOf(this), Strings.errorMessage(e));
        }
    }
}
