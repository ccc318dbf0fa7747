/*
 * Implements SQL SUBSTRING with a 1-based start and an optional length and returns VARCHAR; a null
 * string gives null.
 */
package NordeLio;

import java.sql.Types;

public class SubstringFunction extends ScalarFunction {

    /**
     * Instantiates a new function.
     */
    public SubstringFunction()
    {
        super("SUBSTRING", Types.VARCHAR, 2, 3);
    }

    /**
     * Evaluates the passed parameters.
     * Parameters:
     *  0 - the string
     *  1 - start (1-based)
     *  2 [OPTIONAL] - length
     */
    @Override
    public Object evaluate(EvalContext ctx, Object[] params)
            throws Exception
    {
        this.checkArguments(params);
        if (this.isNull(params[0]))
            return null;
        String string = converter.asString(params[0], null);
        // A start of 0 or 1 both begin at the first character, and a start past the end returns an
        // empty string.
        int start = converter.asInt(params[1], 0) -1;
        if (start < 0)
            start = 0;
        if (start >= string.length())
            return "";
        // With no length the rest of the string is taken; a length past the end is clipped, so
        // SUBSTRING('abc', 2, 10) gives 'bc', and a negative length throws.
        int length = string.length() - start;
        if(params.length > 2){
            length = converter.asInt(params[2], 0);
        }
         if (length < 0)
            throw ErrorFactory.create("Function", ErrorFactory.message("You must specify a positive number for the length."), new Object[0]);
        return string.substring(start, Math.min(string.length(), start + length));
    }

}
