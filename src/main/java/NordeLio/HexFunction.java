/*
 * Implements HEX, which returns its one argument as uppercase hexadecimal text.
 */
package NordeLio;

import java.sql.Types;

public class HexFunction extends ScalarFunction
{
  public HexFunction()
  {
    super("HEX", Types.VARCHAR, 1, 1);
  }
  
  @Override
  public Object evaluate(EvalContext ctx, Object[] args)
    throws Exception
  {
    checkArguments(args);
    
    String result = "";
    if (isNull(args[0])) {
      // Null yields the text null, which becomes NULL when uppercased on return, not an SQL null.
      result = "null";
    } else if (((args[0] instanceof Long)) || ((args[0] instanceof Integer)) || ((args[0] instanceof Double))) {
      // Numbers are converted as longs; negative ones come out as 16 two's-complement digits, so
      // -1 gives FFFFFFFFFFFFFFFF.
      result = Long.toHexString(converter.asLong(args[0], 0L));
    } else if ((args[0] instanceof String)) {
      String val = converter.asString(args[0], null);
      for (int index = 0; index < val.length(); index++)
      {
        char ch = val.charAt(index);
        // Each char code is appended without padding: AB gives 4142.
        result = result + Integer.toHexString(ch);
      }
    } else {
      throw ErrorFactory.create("Function", ErrorFactory.message("The parameter is not a valid value."), new Object[0]);
    }
    return result.toUpperCase();
  }
}
