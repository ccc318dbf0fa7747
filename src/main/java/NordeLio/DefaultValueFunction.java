package NordeLio;

public class DefaultValueFunction extends FormulaFunction
        implements ValueResolver2
{
    @Override
    public String evaluate(String paramString, String[] paramArrayOfString)
            throws ContextException
    {
        // When the value is present, it is replaced by the second parameter if one is given.
        String str = paramArrayOfString.length < 2 ? paramString : paramArrayOfString[1];
        // A null value takes the first parameter instead, or "" when there is none.
        if (paramString == null)
            str = paramArrayOfString.length < 1 ? "" : paramArrayOfString[0];
        return str;
    }
}
