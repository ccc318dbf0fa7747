/*
 * Implements the LEN function, which returns the character count of its single argument as an
 * integer, or null for null input.
 */
package NordeLio;

import java.sql.Types;

public class LenFunction extends ScalarFunction {
   public LenFunction() {
      super("LEN", Types.INTEGER, 1, 1);
   }

   @Override
   public Object evaluate(EvalContext evalContext, Object[] args) throws Exception {
      this.checkArguments(args);
      if (this.isNull(args[0])) {
         return null;
      } else {
         String strArg = converter.asString(args[0], null);
         // The converted text "abc" gives 3, and an empty string counts as 0.
         return Strings.isEmpty(strArg) ? 0 : strArg.length();
      }
   }
}
