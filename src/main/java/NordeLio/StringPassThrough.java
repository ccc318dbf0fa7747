package NordeLio;

public class StringPassThrough extends FunctionBase implements ValueFunction
{
    @Override
    public String apply(String value, String args[])
        throws ContextException
    {
        // Returns the value as it is; null stays null.
        if(value == null)
            return null;
        else
            return value;
    }
}
