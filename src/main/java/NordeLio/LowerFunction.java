/*
 * LOWER scalar function of VARCHAR type: a null argument gives null; otherwise the argument is
 * converted to a string and lower-cased with the default locale.
 */
package NordeLio;

import java.sql.Types;

public class LowerFunction extends ScalarFunction
{


    public LowerFunction()
    {
        super("LOWER", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] args)
        throws Exception
    {
        checkArguments(args);

        if(isNull(args[0]))
        {
            return null;
        }

        String original = converter.asString(args[0], "");


        return original.toLowerCase();
    }
    
}
