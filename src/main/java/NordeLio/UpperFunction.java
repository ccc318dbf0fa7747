/*
 * Implements UPPER, which returns its single argument converted to text and upper-cased, or null
 * for null input.
 */
package NordeLio;

import java.sql.Types;

public class UpperFunction extends ScalarFunction {
   public UpperFunction() {
      super("UPPER", Types.VARCHAR, 1, 1);
   }

   @Override
   public Object evaluate(EvalContext evalContext, Object[] args) throws Exception {
      this.checkArguments(args);
      // toUpperCase without a locale follows the JVM's default locale.
      return this.isNull(args[0]) ? null : converter.asString(args[0], "").toUpperCase();
   }
}
