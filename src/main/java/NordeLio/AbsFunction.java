/*
 * Evaluates the ABS formula function: it requires exactly one argument, parses it as a number and
 * returns its absolute value as text.
 */
package NordeLio;

public class AbsFunction extends FormulaFunction implements ValueResolver2 {
   @Override
   public String evaluate(String[] args) throws ContextException {
      if (args.length != 1) {
         throw ErrorFactory.create("ABS", "You must set one parameter.");
      } else {
         double[] val = new double[1];
         if (!NumberParser.tryParse(args[0], val)) {
            NumberParser.invalidNumber("ABS", args[0]);
         }

         // Concatenation uses Java's double formatting, so an input of -3 gives "3.0".
         return "" + Math.abs(val[0]);
      }
   }
}
