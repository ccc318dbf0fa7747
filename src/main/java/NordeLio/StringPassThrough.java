/*
 * Formula function that returns its input value unchanged, null included, and ignores args.
 */
package NordeLio;

public class StringPassThrough extends FormulaFunction implements ValueResolver2
{
    @Override
    public String evaluate(String value, String args[])
        throws ContextException
    {
        if(value == null)
            return null;
        else
            return value;
    }
}
