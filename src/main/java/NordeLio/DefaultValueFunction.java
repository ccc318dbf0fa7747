/*
 * Formula function returning a fallback: params[0] (or empty) for a null value, otherwise
 * params[1] when present, else the value itself.
 */
package NordeLio;

public class DefaultValueFunction extends FormulaFunction
        implements ValueResolver2
{
    @Override
    public String evaluate(String value, String[] params)
            throws ContextException
    {
        String result = params.length < 2 ? value : params[1];
        if (value == null)
            result = params.length < 1 ? "" : params[0];
        return result;
    }
}
