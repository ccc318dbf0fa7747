/*
 * SIGN scalar function of INTEGER type: null gives null; otherwise the argument read as a double
 * yields -1, 0 or 1. For example, -3.5 gives -1, -0.0 gives 0, and NaN passes both tests and gives
 * 1.
 */
package NordeLio;

import java.sql.Types;

public class SignFunction extends ScalarFunction
{


    public SignFunction()
    {
        super("SIGN", Types.INTEGER, 1, 1);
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

        double original = converter.toDouble(args[0], 1.0d);

        if(original == 0)
        {
            return 0;
        }
        if(original < 0)
        {
            return -1;
        }
        return 1;
    }
    
}
