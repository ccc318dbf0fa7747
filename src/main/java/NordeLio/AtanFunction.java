/*
 * Returns the arc tangent, in radians, of its single argument parsed as a number, as a string; a
 * call with other than one argument throws.
 */
package NordeLio;

public class AtanFunction extends FormulaFunction implements ValueResolver2
{

    @Override
    public String evaluate(String[] args) throws ContextException
    {
        if (args.length != 1){
            throw ErrorFactory.create("ATAN", "You must set one parameter.", new Object[0]);
        }

        double[] result = new double[1];
        if (!NumberParser.tryParse(args[0], result))
            NumberParser.invalidNumber("ATAN", args[0]);

        return "" + Math.atan(result[0]);
    }

}
