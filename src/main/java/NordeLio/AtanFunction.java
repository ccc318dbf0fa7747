package NordeLio;

public class AtanFunction extends FunctionBase implements ValueFunction
{

    @Override
    public String evaluate(String[] args) throws ProcessException
    {
        // The function takes exactly one argument.
        if (args.length != 1){
            throw FunctionErrors.create("ATAN", "You must set one parameter.", new Object[0]);
        }

        double[] result = new double[1];
        // An unparseable argument is handed to invalidNumber; the result is returned in radians.
        if (!NumberArgs.tryParse(args[0], result))
            NumberArgs.invalidNumber("ATAN", args[0]);

        return "" + Math.atan(result[0]);
    }

}
