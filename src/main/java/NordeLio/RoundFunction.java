/*
 * Implements ROUND over a value, an optional decimal count and an optional truncate flag,
 * returning a Double or null for a null value. The value is first rounded to the number of
 * decimals it shows as text, then rounded or truncated to the requested decimals.
 */
package NordeLio;

import java.sql.Types;

public class RoundFunction extends ScalarFunction
{
  public RoundFunction()
  {
    super("ROUND", Types.DOUBLE, 1, 3);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args)
    throws Exception
  {
    checkArguments(args);

    if (isNull(args[0])) {
      return null;
    }
    String sVal = RoundFunction.converter.asString(args[0], null);
    // Counts the digits after the '.' in the text form, e.g. "2.675" gives 3.
    int intPos = sVal.indexOf(46);
    int decimals = 0;
    if (intPos > -1)
      decimals = sVal.substring(intPos + 1).length();
    double value = RoundFunction.converter.toDouble(args[0], 0.0D);
    int decPos = 0;
    if (args.length > 1) {
      decPos = RoundFunction.converter.asInt(args[1], 0);
      // A negative precision is rejected here, so evaluate always passes zero or more to the
      // helpers.
      if (decPos < 0) {
        throw ErrorFactory.create("Function", ErrorFactory.message("Precision parameter is not valid."), new Object[0]);
      }
    }
    boolean bTurncation = false;
    if (args.length > 2)
    {
      // Any nonzero third argument selects truncation.
      bTurncation = RoundFunction.converter.asInt(args[2], 0) != 0;
    }

    // normalize to the decimals present in the input first
    value = roundNumber(decimals, value);
    if (bTurncation)
      value = truncateNumber(decPos, value);
    else {
      value = roundNumber(decPos, value);
    }
    return Double.valueOf(value);
  }

  private double roundNumber(int decPos, double value) throws Exception
  {
    if (decPos == 0)
    {
      return roundHalfUp(value);
    }if (decPos > 0) {
      // Rounded in decimal, as the value is written, so 2.675 gives 2.68 and 1.005 gives 1.01.
      value = java.math.BigDecimal.valueOf(value).setScale(decPos, java.math.RoundingMode.HALF_UP).doubleValue();
    } else {
      throw ErrorFactory.create("Function", ErrorFactory.message("Precision parameter is not valid."), new Object[0]);
    }return value;
  }

  private double roundHalfUp(double value)
  {
    // Works on the absolute value so that halves round away from zero, e.g. -2.5 gives -3 and 2.5
    // gives 3.
    int sign = value < 0.0D ? -1 : 1;
    value = Math.abs(value);
    value += 0.5D;
    value = Math.floor(value);
    value *= sign;
    return value;
  }

  private double truncateNumber(int decPos, double value)
  {
    int sign = value < 0.0D ? -1 : 1;
    double checkVal = Math.abs(value);
    if (decPos == 0)
    {
      value = Math.floor(checkVal);
    } else {
      double factor;
      if (decPos > 0)
      {
        // RoundingMode.DOWN on the absolute value cuts toward zero, and the sign is restored
        // afterwards, so -1.239 with 2 decimals gives -1.23.
        value = java.math.BigDecimal.valueOf(checkVal).setScale(decPos, java.math.RoundingMode.DOWN).doubleValue();
      }
      else
      {
        factor = Math.pow(10.0D, Math.abs(decPos));
        value = Math.floor(checkVal / factor);
        value *= factor;
      }
    }
    value *= sign;
    return value;
  }
}
