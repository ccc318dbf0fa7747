/*
 * Implements MASK(value, mask_character[, start[, end]]). It keeps start characters at the front
 * and end characters at the back, and it replaces each character between them with the mask
 * character.
 */
package NordeLio;

import java.sql.Types;

public class MaskFunction extends ScalarFunction
{
  public MaskFunction()
  {
    super("MASK", Types.VARCHAR, 2, 4);
  }
  
  @Override
  public Object evaluate(EvalContext ctx, Object[] args)
    throws Exception
  {
    checkArguments(args);
    // A null or empty value or mask gives SQL null.
    if ((isNull(args[0])) || (isNull(args[1]))) {
      return null;
    }
    String value = converter.asString(args[0], null);
    if (Strings.isEmpty(value)) {
      return null;
    }
    String mask = converter.asString(args[1], null);
    if (Strings.isEmpty(mask)) {
      return null;
    }
    if (mask.length() > 1) {
      throw ErrorFactory.create("Function", ErrorFactory.message("The value for mask_character must be a single character"), new Object[0]);
    }
    int start = 0;
    if (args.length > 2)
    {
      start = converter.asInt(args[2], 0);
      if (start < 0) {
        throw ErrorFactory.create("Function", ErrorFactory.formatMessage("You must provide a positive number for {0} index.", new Object[] { "start" }), new Object[0]);
      }
    }
    int end = 0;
    if (args.length > 3)
    {
      end = converter.asInt(args[3], 0);
      if (end < 0) {
        throw ErrorFactory.create("Function", ErrorFactory.formatMessage("You must provide a positive number for {0} index.", new Object[] { "end" }), new Object[0]);
      }
    }
    // Example: 123456789 with mask *, start 2 and end 3 gives 12****789.
    int length = value.length() - end - start;
    // When start and end together cover the whole value, the value is returned unmasked, which
    // also keeps substring from running past the end.
    if (length < 1) {
      return value;
    }
    StringBuilder builder = new StringBuilder(value.substring(0, start));
    for (int index = 0; index < length; index++) {
      builder.append(mask);
    }
    if (end > 0) {
      builder.append(value.substring(value.length() - end));
    }
    return builder.toString();
  }
}
