/*
 * Parses its one argument as a float and returns Math.acos of it as text, raising an error when
 * the argument count is not one.
 */
package NordeLio;

public class AcosFunction extends FormulaFunction
  implements ValueResolver2
{
  @Override
  public String evaluate(String[] prms) throws ContextException
  {
    if (prms.length != 1) {
      throw ErrorFactory.create("ACOS", "You must set one parameter.", new Object[0]);
    }
    float[] val = new float[1];
    if (!NumberParser.tryParse(prms[0], val)) {
      NumberParser.invalidNumber("ACOS", prms[0]);
    }
    // outside the domain [-1, 1] there is no result
    if ((-1.0F > val[0]) || (val[0] > 1.0F))
    {
      return null;
    }
    // Math.acos gives radians in [0, π], so 0.5 yields about 1.047 and -1 yields π.
    return "" + Math.acos(val[0]);
  }
}
