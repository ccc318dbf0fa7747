/*
 * Registered as TO_DAYS and returns an INTEGER. The function converts its one argument to a date
 * and returns that date's difference from 1582-10-15 plus the fixed dayOffset. A null conversion
 * returns null, and dates before the base date throw an error.
 */
package NordeLio;

import java.sql.Types;

public class ToDaysFunction extends ScalarFunction {

  private static DateTimeValue baseDate = new DateTimeValue(1582, 10, 15, 0, 0, 0);
  private static int dayOffset = 578101;

  public ToDaysFunction() {
    super("TO_DAYS", Types.INTEGER ,1, 1);
  }

  @Override
  public Object evaluate(EvalContext ctx,  Object[] args)
    throws Exception {
    checkArguments(args);

    //parse the datepart
    DateTimeValue date = converter.toDate(args[0], null);
    if(date == null){
      return null;
    }

    // The base date itself is accepted: a date equal to it returns dayOffset.
    if(date.getTime() >= baseDate.getTime()){
      return (int)date.difference(baseDate, 0) + dayOffset;
    }
    else{
      throw ErrorFactory.create(
          "Function", "The parameter '{0}' shouldn't be earlier than 1582-10-15, since for date earlier than 1582-10-15, the TO_DAYS function is not reliable.",
          new Object[]{date.toString()});
    }

  }

}
