/*
 * Builds a "yyyy-MM-dd HH:mm:ss" timestamp from exactly eight string parameters: year, month, day,
 * hour, minute, second, fraction and precision. Each parameter must parse as an int, or an error
 * naming that field is thrown. The fraction is fitted to the precision and appended after a dot.
 */
package NordeLio;

public class ToDateTimeFunction extends FormulaFunction implements ValueResolver2 {


  @Override
  public String evaluate(String[] parameters) throws ContextException{


    String result = "";

    // Any count other than eight is rejected before any parsing.
    if(parameters.length != 8){
      throw ErrorFactory.create(Strings.nameOf(this), "Eight parameters are required.", new Object[0]);
    }

    /*
     * first parameter
     */
    int yearInt = 0;
    try{
      yearInt = Integer.parseInt(parameters[0]);
    }
    catch(Exception ex){
      throw ErrorFactory.create(Strings.nameOf(this), "Year is not a valid value.", new Object[0]);
    }


    /*
     * second parameter
     */
    int monthInt = 0;

    try{
      monthInt = Integer.parseInt(parameters[1]);
    }
    catch(Exception ex){
      throw ErrorFactory.create(Strings.nameOf(this), "Month is not a valid value.", new Object[0]);
    }

    /*
     * Third parameter
     */
    int dayInt = 0;

    try{
      dayInt = Integer.parseInt(parameters[2]);
    }
    catch(Exception ex){
      throw ErrorFactory.create(Strings.nameOf(this), "Day is not a valid value.", new Object[0]);
    }



    /*
     * Fourth parameter
     */
    int hourInt = 0;

    try{
      hourInt = Integer.parseInt(parameters[3]);
    }
    catch(Exception ex){
      throw ErrorFactory.create(Strings.nameOf(this), "Hour is not a valid value.", new Object[0]);
    }



    /*
     * Fifth parameter
     */
    int minuInt = 0;

    try{
      minuInt = Integer.parseInt(parameters[4]);
    }
    catch(Exception ex){
      throw ErrorFactory.create(Strings.nameOf(this), "Minutes is not a valid value.", new Object[0]);
    }



    /*
     * Sixth parameter
     */
    int seconInt = 0;

    try{
      seconInt = Integer.parseInt(parameters[5]);
    }
    catch(Exception ex){
      throw ErrorFactory.create(Strings.nameOf(this), "Seconds is not a valid value.", new Object[0]);
    }




    /*
     * seventh parameter
     */
    int fractionInt = 0;

    try{
      fractionInt = Integer.parseInt(parameters[6]);
    }
    catch(Exception ex){
      throw ErrorFactory.create(Strings.nameOf(this), "Fraction is not valid.", new Object[0]);
    }


    /*
     * Eight parameter
     */
    int precisionInt = 0;

    try{
      precisionInt = Integer.parseInt(parameters[7]);
    }
    catch(Exception ex){
      throw ErrorFactory.create(Strings.nameOf(this), "Precision parameter is not valid.", new Object[0]);
    }


    // The six date and time fields go straight to DateTimeValue; their ranges are not checked
    // here.
    DateTimeValue date = new DateTimeValue(yearInt, monthInt, dayInt, hourInt, minuInt, seconInt);


    result = date.format("yyyy-MM-dd HH:mm:ss");

    // The fraction is handled as a digit string, so its digits are padded or cut on the right:
    // fraction 5 with precision 3 gives ".500", not ".005".
    String fraction = "" + fractionInt;

    if(precisionInt > fraction.length()){
      // Pads with trailing zeros up to precision; "12" with precision 5 becomes "12000".
      int iLen = precisionInt - fraction.length();

      for(int i = iLen; i > 0; i --){
        fraction = fraction + "0";
      }
    }
    else if(precisionInt > 0){
      // Keeps the leading digits: 123456 with precision 3 gives "123", and a fraction that already
      // matches precision is unchanged.
      fraction = fraction.substring(0, precisionInt);
    }
    else{
      // A precision of 0 or less drops the fraction, and the dot is omitted.
      fraction = "";
    }

    if(fraction.length() > 0){
      result = result + "." + fraction;
    }

    return result;
  }


}
