/*
 * Implements RIGHT(text, count), which returns the last count characters of text, or null when
 * either argument is null.
 */
package NordeLio;

import java.sql.Types;

public class RightFunction extends ScalarFunction {
   public RightFunction() {
      super("RIGHT", Types.VARCHAR, 2, 2);
   }

   @Override
   public Object evaluate(EvalContext evalContext, Object[] args) throws Exception {
      this.checkArguments(args);
      if (!this.isNull(args[0]) && !this.isNull(args[1])) {
         String strArg = converter.asString(args[0], null);
         int numArg = converter.asInt(args[1], 0);
         // A negative count is rejected, while a count of zero yields an empty string.
         if (numArg < 0) {
            throw ErrorFactory.create("Function", ErrorFactory.message("You must provide a positive number for the characters to count."));
         } else {
            // The start index is clamped at 0: "hello" with 3 gives "llo", and "hi" with 5 gives
            // the whole "hi".
            return strArg.substring(Math.max(0, strArg.length() - numArg), strArg.length());
         }
      } else {
         return null;
      }
   }
}
