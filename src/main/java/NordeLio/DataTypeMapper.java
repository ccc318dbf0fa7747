/*
 * Turns numeric cell text into display strings for spreadsheet-style number formats, and parses or
 * classifies date values and format codes. format removes the sign from the value, rounds the
 * magnitude with BigDecimal half-up, prints it with a DecimalFormat pattern, and then adds the
 * sign back in the form the format code asks for: a minus sign, parentheses, or no sign. The
 * parse*Pattern helpers recognise whole families of decimal, currency and percent codes and report
 * their sign style and decimal count through one-element int arrays. Date&Time values go through
 * formatDateValue, ToDate and serialToDate, and fractions through FindFraction and the recursive
 * BinarySearchFraction. getFormatType reads tokens from FormatTokenizer to label a code as
 * datetime, decimal, time, date or string.
 */
package NordeLio;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;


/**
 * Every member is static and there is no instance state. The static arrays are filled once when
 * the class loads and are only read after that.
 */
public class DataTypeMapper 
{

	// patterns tried when parsing a date string
	private static final String[] s_datePatterns;
	
	static 
	{
		// The order here matters. tryGetParsedVal tries every pattern in this order and records
		// each success, and getMatchedDateValFromOutputList falls back to the first success. An
		// earlier pattern therefore wins unless a later pattern ending in a quoted 'Z' fits the
		// text length exactly. Patterns ending in a quoted 'Z' are parsed in GMT by
		// parseDateWithPattern.
		String[] datePatterns = 
		{
			"EEE, d MMM yy HH:mm:ss Z",
			"EEE, d MMM yyyy HH:mm:ss Z",
			"d MMM yy HH:mm:ss Z",
			"d MMM yyyy HH:mm:ss Z",
			"MM/dd/yyyy HH:mm:ss",				// 10/28/2002 00:00:00
			"EEEE, MMMM dd, yyyy h:mm:ss a",		// Tuesday, May 09, 1995 7:15:00 AM
			"yyyy'-'MM'-'dd'T'HH':'mm':'ss",		// 2006-02-27T16:39:45
			"yyyy'-'MM'-'dd HH':'mm':'ss'Z'",	//2006-02-27 16:39:45Z
			"M/d/yyyy hh:mm:ss a",				//9/1/2006 02:10:20 AM
			"M/d/yyyy hh:mm a",					//9/1/2006 02:10 AM
			"EEEE, MMMM dd, yyyy h:mm:ss a",		//Monday, September 04, 2006 5:53:22 AM
			"EEEE, MMMM dd yyyy h:mm a",			//Monday, September 04 2006 5:53 AM
			"yyMMddHHmmssZ",
			"yyyyMMddHHmmssZ",
			"yyyyMMddHHmmss'Z'",					//20101008021320Z
			"yyMMddHHmmss'Z'",					//050701121212Z
			"yyMMddHHmmsszzzz",
			"yyyyMMddHHmmsszzzz",
			"dd-MMM-yyyy HH:mm:ss"				// 12-Jan-2015 00:00:00
		};
		
		s_datePatterns = datePatterns;
	}
	
	
	/**
	 * Indexed by month - 1, where month is 1..12, in formatDateValue.
	 */
	private static final String[] s_monthNames;
	
	static
	{
		String[] monthNames = 
		{
			"January",
			"February",
			"March",
			"April",
			"May",
			"June",
			"July",
			"August",
			"September",
			"October",
			"November",
			"December"
		};
		
		s_monthNames = monthNames; 
	}
	
	/**
	 * Indexed by month - 1. The first letter alone is used by the "mmmmm" formats.
	 */
	private static final String[] s_monthAbbrevs;
	
	static
	{
		String[] monthAbbrevs = 
		{
			"Jan",
			"Feb",
			"Mar",
			"Apr",
			"May",
			"Jun",
			"Jul",
			"Aug",
			"Sep",
			"Oct",
			"Nov",
			"Dec"
		};
		
		s_monthAbbrevs = monthAbbrevs;
	}
	
	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1. Calendar numbers Sunday as 1, so this list must begin
	 * with Sunday.
	 */
	private static final String[] s_dayNames; 
	static
	{
		String[] dayNames = 
		{
			"Sunday",
			"Monday",
			"Tuesday",
			"Wednesday",
			"Thursday",
			"Friday",
			"Saturday"
		};
		
		s_dayNames = dayNames;
	}
	
	/**
	 * getFormatType matches whole token text against these entries. The tokens themselves come
	 * from FormatTokenizer's own copy of this list, so both lists must agree for a marker to be
	 * recognised.
	 */
	private static final String[] s_ampmMarkers;
	static
	{
		String[] ampmMarkers =
		{
			"AM/PM",
			"am/pm",
			"A/P",
			"a/p"
		};
		s_ampmMarkers = ampmMarkers;
	}
	
	/**
	 * Matched by exact equality with a token's text. The tokenizer's copy uses the same order,
	 * with two-character markers before the bare letters.
	 */
	private static final String[] s_exponentMarkers;
	static
	{
		String[] exponentMarkers =
		{
			"E+",
			"E-",
			"e+",
			"e-",
			"E",
			"e"
		};
		s_exponentMarkers = exponentMarkers;
	}
	
	/**
	 * The US locale makes the month and day names in s_datePatterns parse as English whatever the
	 * JVM default is. Only parseDateWithPattern uses it; the numeric fallback patterns in
	 * parseDateString use the default locale.
	 */
	private static Locale s_locale;
	static
	{
		s_locale= Locale.US;
	}
	
	
	/**
	 * Returns value unchanged when it is not numeric or when no branch matches the dataType and
	 * format pair. Format codes are compared as exact strings, including escapes and &quot;
	 * entities, so any variation in a code misses its branch. A branch that is not matched inside
	 * one dataType block falls through to the later format-only checks ("0%" and scientific).
	 * is1904 matters only for Date&Time.
	 */
	public static String format(String dataType, String format, String value, boolean is1904)
	{
		// if value is not numeric then return the value itself
		if (!isNumeric(value))
			return value;
		
		String delimitter = " ";
		String buf = "";
		// isNumeric accepts surrounding whitespace because Double.parseDouble trims it. Removing
		// spaces here lets charAt(0) below see the sign, so " -3" becomes "-3".
		value = Strings.replace(value, delimitter, "");
		// Built from the double's shortest decimal form, not its binary expansion, so rounding via
		// setScale below works on the decimal digits, as for negatives below.
		BigDecimal valueB = BigDecimal.valueOf(Double.parseDouble(value));
			
		// no format: plain decimal representation
		if (format.equals("") || format.equals("0"))
		{
			// stripTrailingZeros followed by toPlainString avoids exponent output. For example,
			// "1.50" gives "1.5", and "100" becomes 100.0, then 1E+2, then "100".
			return valueB.stripTrailingZeros().toPlainString();
		}

		// From here on, value and valueB hold the magnitude only. Every branch below puts the sign
		// back itself, using gtZero.
		boolean gtZero = true;
		if(value.charAt(0) == '-')
		{
			gtZero = false;
			value = value.substring(1);
			valueB = new BigDecimal(value);
		}
		
		// numType and numDec are out-parameters filled by the parse*Pattern helpers. m_df takes
		// its grouping and decimal symbols from the JVM's default locale.
		int numType[] = new int[1];
		int numDec[] = new int[1];
		DecimalFormat m_df = new DecimalFormat(); 
		
	// number
		if (dataType.equals("Number")) 	
		{
			// numType comes back as 0 for plain, 1 for the [Red] variant, 2 for parentheses, and 3
			// for [Red] with parentheses. numDec is the number of decimal zeros.
			if (parseDecimalPattern(format, numType, numDec))
			{
				// format for "0.00..."
				boolean noRedNeg;
				boolean reverseNeg;
				// Builds "0." followed by numDec zeros; for example, numDec 2 gives "0.00".
				StringBuilder sbTemp = new StringBuilder("0.");
				for (int i = 0; i < numDec[0]; i++)
					sbTemp.append("0");
				
				// Rounding is done on the decimal digits before DecimalFormat sees the number, so
				// ties go half-up. For example, 2.675 becomes "2.68". DecimalFormat then only pads
				// and prints the result.
				String valString = valueB.setScale(numDec[0], BigDecimal.ROUND_HALF_UP).toString();
				
				m_df.applyPattern(sbTemp.toString());
				double val = Double.parseDouble(valString);
				String strVal = m_df.format(val);
				
				// Traced example: -3.14159 with "0.00_);\(0.00\)" gives numType 2, so reverseNeg
				// is set and the result is "(3.14)". Types 2 and 3 print the same way.
				if(numType[0] == 0)
				{
					noRedNeg = true;
					reverseNeg = false;
				}
				else if(numType[0] == 1)
				{
					noRedNeg = false;
					reverseNeg = false;
				}
				else
				{
					noRedNeg = false;
					reverseNeg = true;
				}
				
				if (noRedNeg)
				{
					return gtZero ? strVal : ("-"+strVal);
				}
				else if (reverseNeg)
				{
					return gtZero ? strVal : ("(" + strVal + ")");
				}
				else
				{
					// Reached only for numType 1, the [Red] variant without parentheses. The
					// magnitude is returned and the sign is dropped.
					return strVal;
				}					
			}
			else // for format like "#,##0.00"
			{
				String tempStr;
				String valString;
				// Whole-number grouping. With a US default locale, -1234567.6 under
				// "#,##0_);(#,##0)" rounds to 1234568 and prints "(1,234,568)".
				if(format.equals("#,##0") || format.equals("#,##0_);(#,##0)"))
				{
					valString = valueB.setScale(0, BigDecimal.ROUND_HALF_UP).toString();					
					tempStr = "#,##0";
					m_df.applyPattern(tempStr);
					double val = Double.parseDouble(valString);
					String strVal = m_df.format(val);

					if(format.equals("#,##0"))
					{
						return gtZero ? strVal : ("-" + strVal);
					}
					else
					{
						return gtZero ? strVal : ("(" + strVal + ")");
					}
				}
				else if (format.equals("#,##0.00") || format.equals("#,##0.00;[Red]#,##0.00") || format.equals("#,##0.00_);(#,##0.00)")
						|| format.equals("#,##0.00_);[Red](#,##0.00)") || format.equals("_(* #,##0.00_);_(* \\(#,##0.00\\);_(* &quot;-&quot;??_);_(@_)"))
				{
					// All five codes print two decimals with grouping. Plain "#,##0.00" uses a
					// minus sign, the [Red] code without parentheses drops the sign, and the rest
					// use parentheses.
					valString = valueB.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
					tempStr = "#,##0.00";
					m_df.applyPattern(tempStr);
					double val = Double.parseDouble(valString);
					String strVal = m_df.format(val);
					if(format.equals("#,##0.00"))
					{
						return gtZero ? strVal : ("-" + strVal);
					}
					else if(format.equals("#,##0.00;[Red]#,##0.00"))
					{
						return strVal;
					}
					else
					{
						return gtZero ? strVal : ("(" + strVal + ")");
					}
				}
				else if(format.equals("###.#"))
				{
					valString = valueB.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
					tempStr = "###.#";
					m_df.applyPattern(tempStr);
					double val = Double.parseDouble(valString);
					String strVal = m_df.format(val);
					
					// "###.#" prints no decimal point for whole numbers, so one is appended. 5
					// gives "5.", and 5.25 rounds half-up to 5.3 and gives "5.3".
					strVal = strVal.contains(".") ? strVal : (strVal + ".");
					
					return gtZero ? strVal : ("-" + strVal);
				}
			}
		}
	//currency
		if (dataType.equals("Currency"))
		{
			// numType is 0 for the minus-sign style and 1 for the parentheses style. For example,
			// -1234.5 with the parenthesised two-decimal dollar code gives numDec 2 and
			// "($1,234.50)".
			if (parseCurrencyPattern(format, numType, numDec))
			{
				StringBuilder sbTemp = new StringBuilder("#,##0"); // set the original format
				String valString = valueB.setScale(numDec[0], BigDecimal.ROUND_HALF_UP).toString();
				// The decimal point is added only when at least one decimal zero follows. When
				// numDec is 0 the pattern stays "#,##0".
				if (numDec[0] > 0)
				{
					sbTemp = new StringBuilder("#,##0.");
				}
				for (int i = 0; i < numDec[0]; ++i)
				{
					sbTemp.append("0");
				}
				
				m_df.applyPattern(sbTemp.toString());
				double val = Double.parseDouble(valString);
				String strVal = m_df.format(val);

				if (numType[0] == 1)
				{
					return gtZero ? ("$" + strVal) : ("($" + strVal + ")");
				}
				else
				{
					return gtZero ? ("$" + strVal) : ("-$" + strVal);
				}					
			}
			else 
			{
				String tempStr;
				String valString;
				// Yen-style codes round to whole units and end with " ¥". A negative value puts a
				// minus after the digits: -1500 gives "1,500- ¥".
				if(format.equals("#,##0_-\\ &quot;\\&quot;;#,##0\\-\\ &quot;\\&quot;") || format.equals("#,##0_-\\ &quot;\\&quot;;[Red]#,##0\\-\\ &quot;\\&quot;"))
				{
					valString = valueB.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
					tempStr = "#,##0";
					m_df.applyPattern(tempStr);
					double val = Double.parseDouble(valString);
					String strVal = m_df.format(val);
					
					if(format.equals("#,##0_-\\ &quot;\\&quot;;#,##0\\-\\ &quot;\\&quot;"))
					{
						return gtZero ? (strVal + " \u00A5") : (strVal + "- \u00A5");
					}
					else
					{
						return gtZero ? (strVal + " \u00A5") : (strVal + "- \u00A5");
					}
				}
				else
				{
					// Every other currency code is printed with two decimals. If none of the tests
					// below matches, control leaves the Currency block and goes on to the later
					// checks.
					valString = valueB.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
					tempStr = "#,##0.00";
					m_df.applyPattern(tempStr);
					double val = Double.parseDouble(valString);
					String strVal = m_df.format(val);
					
					if( format.equals("&quot;$&quot;#,##0.00") || format.equals("&quot;$&quot;#,##0.00;\\-&quot;$&quot;#,##0.00"))				
					{
						return gtZero ? ("$" + strVal) : ("-$" + strVal);
					}
					else if(format.equals("&quot;$&quot;#,##0.00;[Red]&quot;$&quot;#,##0.00"))
					{
						// The [Red] dollar variant prints no sign.
						return "$" + strVal;
					}
					else if(format.equals("&quot;$&quot;#,##0.00_);\\(&quot;$&quot;#,##0.00\\)") || format.equals("&quot;$&quot;#,##0.00_);[Red]\\(&quot;$&quot;#,##0.00\\)")
						|| format.equals("\\$#,##0.00_);[Red]\\(\\$#,##0.00\\)") || format.equals("_(&quot;$&quot;* #,##0.00_);_(&quot;$&quot;* \\(#,##0.00\\);_(&quot;$&quot;* &quot;-&quot;??_);_(@_)"))
					{
						return gtZero ? ("$" + strVal) : ("($" + strVal + ")");
					}
					else if(format.equals("#,##0.00_-\\ &quot;\\&quot;;#,##0.00\\-\\ &quot;\\&quot;") || format.equals("&quot;\u00A5&quot;#,##0.00"))
					{
						return gtZero ? (strVal + " \u00A5") : (strVal + "- \u00A5");
					}
					else if(format.equals("#,##0.00_-\\ &quot;\\&quot;;[Red]#,##0.00\\-\\ &quot;\\&quot;"))
					{
						return gtZero ? (strVal + " \u00A5") : (strVal + "- \u00A5");
					}
				}
			}
		}
		// Checked for every dataType. The value is first rounded to two places, and then "0%"
		// multiplies by 100 and prints a whole percent, so 0.1249 becomes 0.12 and prints "12%".
		if(format.equals("0%"))
		{
			String valString = valueB.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			m_df.applyPattern("0%");
			double val = Double.parseDouble(valString);
			String strVal = m_df.format(val);
			
			return gtZero? strVal : ("-" + strVal);
		}
		
	// percent
		if(dataType.equals("Percentage"))
		{
			int[] numD = new int[1];
			// numD is the count of decimal zeros plus 2, because the percent pattern scales by
			// 100. "0.0%" gives 3, so 0.12345 rounds to 0.123 and prints "12.3%".
			if (parsePercentPattern(format, numD))
			{
				String valString = valueB.setScale(numD[0], BigDecimal.ROUND_HALF_UP).toString();
				// The format code is applied directly because "0.0…%" is also valid DecimalFormat
				// syntax.
				m_df.applyPattern(format);
				double val = Double.parseDouble(valString);
				String strVal = m_df.format(val);
				
				return gtZero? strVal : ("-" + strVal);
			}
		}
	// scientific
		if(format.equals("0.00E+00"))
		{
			// DecimalFormat has no "E+" syntax, so the plus is dropped from the pattern; the minus
			// taken off above is put back here.
			m_df.applyPattern("0.00E00");
			
			// Formats the unrounded magnitude string rather than valueB. With a two-digit minimum
			// exponent, 12300 prints as "1.23E04".
			return (gtZero ? "" : "-") + m_df.format(Double.parseDouble(value));
		}
		else if(format.equals("##0.0E+0"))
		{
			// With more maximum than minimum integer digits, DecimalFormat keeps the exponent a
			// multiple of three, which gives engineering-style output.
			m_df.applyPattern("##0.0E0");

			return (gtZero ? "" : "-") + m_df.format(Double.parseDouble(value));
		}
	// Special	
		if(dataType.equals("Special"))
		{
			String part1 = "";
			String part2 = "";
			String part3 = "";
			// Every Special format works on the magnitude rounded to a whole number.
			String valString = valueB.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
			String tempStr = "";
			
			// Zero-pads to five digits, so 123 becomes "00123".
			if (format.equals("00000"))
			{
				m_df.applyPattern("00000");
				tempStr = m_df.format(Double.parseDouble(valString));
				return gtZero ? tempStr : ("-" + tempStr);
			}
			else if (format.equals("00000\\-0000"))
			{
				// Splits off the last four digits and re-pads the leading part to five digits.
				// 123456789 gives "12345-6789", and 1234 gives "00000-1234".
				m_df.applyPattern("00000");
				tempStr = m_df.format(Double.parseDouble(valString));
				part1 = tempStr.substring(0, tempStr.length() - 4);
				part2 = tempStr.substring(tempStr.length() - 4, tempStr.length());
				String part1Str = m_df.format(Double.parseDouble(part1));
				return gtZero ? (part1Str + "-" + part2) : ("-" + part1Str + "-" + part2);
			}
			else if(format.equals("000\\-00\\-0000"))
			{
				// The last four digits form the final group, and the leading part is padded to
				// five digits and split 3+2. 123456789 gives "123-45-6789", and 5 gives
				// "000-00-0005".
				m_df.applyPattern("00000");
				tempStr = m_df.format(Double.parseDouble(valString));
				part2 = tempStr.substring(tempStr.length() - 4, tempStr.length());
				part1 = m_df.format(Double.parseDouble(tempStr.substring(0, tempStr.length() -4)));
				String part1Pre = part1.substring(0, part1.length() - 2);
				part1 = part1.substring(part1.length() - 2, part1.length());
				return gtZero ? (part1Pre + "-" + part1 + "-" + part2) : ("-" + part1Pre + "-" + part1 + "-" + part2);
			}
			else if(format.equals("[&lt;=9999999]###\\-####;\\(###\\)\\ ###\\-####"))
			{
				// The last four digits form the line number, and a leading part longer than three
				// digits is split into area code and exchange. 5551234 gives "555-1234", and
				// 2065551234 gives "(206) 555-1234".
				if(valString.length() > 4)
				{
					//We can abstract the 4 digits out.
					part1 = valString.substring(valString.length() - 4, valString.length());
					//Check phone number format
					String part1Ledt = valString.substring(0, valString.length() - 4);
					if(part1Ledt.length() > 3)
					{
						part2 = part1Ledt.substring(part1Ledt.length() - 3, part1Ledt.length());
						String part1Ledtleft = part1Ledt.substring(0, part1Ledt.length() - 3);
						return gtZero ? ("(" + part1Ledtleft + ") " + part2 + "-" + part1) : ("-" + part1Ledtleft + part2 + "-" + part1);
					}
					else
					{
						return gtZero ? (part1Ledt + "-" + part1) : ("-" + part1Ledt + "-" + part1);
					}
				}
				else
				{
					return gtZero ? ("-" + valString) : ("--" + valString);
				}
			}
		}
		if(dataType.equals("Fraction"))
		{
			int[] denominator = new int[1];
			int[] numerator = new int[1];
			double doubleVal = Double.parseDouble(value);
			// The cast truncates toward zero. value is already the magnitude, so integerPart is
			// never negative. bufInt starts with "-" for negative input and gets the whole part
			// only when it is non-zero, so -2.75 gives "-2".
			int integerPart = (int)doubleVal;
			String bufInt = (gtZero == true) ? "" : "-";
			if (integerPart > 0)
				bufInt += integerPart;
			
			if(format.equals("# ?/?"))
			{
				if (doubleVal -integerPart != 0) // fraction part
				{
					// Searches every denominator from 2 to 9 for the fraction nearest the
					// fractional part. 2.3333 gives "2 1/3", and 0.5 gives "1/2" with no leading
					// space. The numerator is always below the denominator, so 0.99 gives "8/9"
					// rather than rounding up. A numerator of 0, for example from 0.01, prints
					// only the whole part, or "0".
					FindFraction(doubleVal - integerPart, denominator, numerator, 9, false);
					if (numerator[0] == 0)
					{
						return bufInt.equals("") ? "0" : bufInt;
					}
					buf += (bufInt + (integerPart > 0 ? " " : "") + numerator[0] + "/") + denominator[0];
					return buf;
				}
				return bufInt.equals("") ? "0" : bufInt;
			}
			else if(format.equals("# ??/??"))
			{
				if (doubleVal -integerPart != 0) // fraction part
				{
					FindFraction(doubleVal - integerPart, denominator, numerator, 99, false);
					if (numerator[0] == 0)
					{
						return bufInt.equals("") ? "0": bufInt;
					}
					buf += (bufInt + (integerPart > 0 ? " " : "") + numerator[0] + "/") + denominator[0];
					return buf;
				}
				return bufInt.equals("") ? "0" : bufInt;
			}
			else if(format.equals("#\\ ???/???"))
			{
				if (doubleVal -integerPart != 0) // fraction part
				{
					FindFraction(doubleVal - integerPart, denominator, numerator, 999, false);
					if (numerator[0] == 0)
					{
						return bufInt.equals("") ? "0" : bufInt;
					}
					buf += (bufInt + (integerPart > 0 ? " " : "") + numerator[0] + "/") + denominator[0];
					return buf;
				}
				return bufInt.equals("") ? "0" : bufInt;
			}
			else if(format.equals("#\\ ?/2"))
			{
				if (doubleVal - integerPart != 0) // fraction part
				{
					// A fixed denominator searches only numerators 0 to d-1, and the result is not
					// reduced. Under "#\ ?/4", 1.3 gives "1 1/4", and under "#\ ?/8", 0.5 gives
					// "4/8".
					FindFraction(doubleVal - integerPart, denominator, numerator, 2, true);
					if (numerator[0] == 0)
					{
						return bufInt.equals("") ? "0" : bufInt;
					}

					buf += (bufInt + (integerPart > 0 ? " " : "") + numerator[0] + "/") + denominator[0];
					return buf;
				}
				return bufInt.equals("") ? "0" : bufInt;
			}
			else if(format.equals("#\\ ?/4"))
			{
				if (doubleVal - integerPart != 0) // fraction part
				{
					FindFraction(doubleVal - integerPart, denominator, numerator, 4, true);
					if (numerator[0] == 0)
					{
						return bufInt.equals("") ? "0" : bufInt;
					}
					buf += (bufInt + (integerPart > 0 ? " " : "") + numerator[0] + "/") + denominator[0];
					return buf;
				}
				return bufInt.equals("") ? "0" : bufInt;
			}
			else if(format.equals("#\\ ?/8"))
			{
				if (doubleVal - integerPart != 0) // fraction part
				{
					FindFraction(doubleVal - integerPart, denominator, numerator, 8, true);
	
					if (numerator[0] == 0)
					{
						return bufInt.equals("")? "0" : bufInt;
					}

					buf += (bufInt + (integerPart > 0 ? " " : "") + numerator[0] + "/") + denominator[0];
					return buf;
				}
				return bufInt.equals("") ? "0" : bufInt;
			}
			else if(format.equals("#\\ ?/16"))
			{
				if (doubleVal - integerPart != 0) // fraction part
				{
					FindFraction(doubleVal - integerPart, denominator, numerator, 16, true);
					if (numerator[0] == 0)
					{
						return bufInt.equals("") ? "0" : bufInt;
					}
					buf += (bufInt + (integerPart > 0 ? " " : "") + numerator[0] + "/") + denominator[0];
					return buf;
				}
				return bufInt.equals("") ? "0" : bufInt;
			}	
			else if(format.equals("#\\ ?/10"))
			{		
				if (doubleVal - integerPart != 0) // fraction part
				{
					FindFraction(doubleVal - integerPart, denominator, numerator, 10, true);
					if (numerator[0] == 0)
					{
						return bufInt.equals("") ? "0" : bufInt;
					}
					buf += (bufInt + (integerPart > 0 ? " " : "") + numerator[0] + "/") + denominator[0];
					return buf;
				}
				return bufInt.equals("") ? "0" : bufInt;
			}
			else if(format.equals("#\\ ??/100"))
			{
				if (doubleVal - integerPart != 0) // fraction part
				{
					FindFraction(doubleVal - integerPart, denominator, numerator, 100, true);
					if (numerator[0] == 0)
					{
						return bufInt.equals("")? "0" : bufInt;
					}
					buf += (bufInt + (integerPart > 0 ? " " : "") + numerator[0] + "/") + denominator[0];
					return buf;
				}
				return bufInt.equals("") ? "0" : bufInt;
			}
		}
		
		if(dataType.equals("Date&Time"))
		{
			return formatDateValue(value, format, is1904);
		}
		
		// Reached when no branch matched.
		return value;
	}
	
	/**
	 * Recognises "0." followed by 1 to 30 zeros, either alone or in the [Red], parentheses, or
	 * [Red]-and-parentheses form. It returns false and leaves both arrays untouched when nothing
	 * matches. A bare "0" is handled in format before this is called.
	 */
	public static boolean parseDecimalPattern(String origPat, int[] numType, int[] numDec)
	{
		if (origPat.equals("0.00") ||
			origPat.equals("0.00;[Red]0.00") ||
			origPat.equals("0.00_);\\(0.00\\)") ||
			origPat.equals("0.00_);[Red]\\(0.00\\)"))
		{
			// The two-zero fast path gives the same numType and numDec that the loop would give at
			// i = 2.
			if (origPat.equals("0.00"))
				numType[0] = 0;
			else if (origPat.equals("0.00;[Red]0.00"))
				numType[0] = 1;
			else if (origPat.equals("0.00_);\\(0.00\\)"))
				numType[0] = 2;
			else
				numType[0] = 3;
			numDec[0] = 2;
			return true;
		}
		
		boolean bResult = false;
		String chkPat;
		String testPat="0.";
		// Each pass adds one zero and tries the four sign variants. For example,
		// "0.000;[Red]0.000" matches at i = 3, giving numType 1 and numDec 3.
		for (int i = 1; i <= 30; ++i)
		{
			testPat = (testPat + "0");
			chkPat =  (testPat); bResult = origPat.equals(chkPat); 
			if (! bResult) { chkPat = (testPat + ";[Red]" + testPat); bResult = origPat.equals(chkPat); }
			if (! bResult) { chkPat = (testPat + "_);\\(" + testPat + "\\)"); bResult = origPat.equals(chkPat); }
			if (! bResult) { chkPat = (testPat + "_);[Red]\\(" + testPat + "\\)"); bResult = origPat.equals(chkPat); }
			if (bResult)
			{
				if (origPat.equals(testPat))
					numType[0] = 0;
				else if (origPat.equals(testPat + ";[Red]" + testPat))
					numType[0] = 1;
				else if (origPat.equals(testPat + "_);\\(" + testPat + "\\)"))
					numType[0] = 2;
				else
					numType[0] = 3;
				numDec[0] = i;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * numType 0 covers the plain and [Red] forms and numType 1 the two parentheses forms. The
	 * [Red] form therefore prints with "-$" in format. numDec runs from 0 up to 30.
	 */
	public static boolean parseCurrencyPattern(String origPat, int[] numType, int[] numDec)
	{
		String chkPat = "&quot;$&quot;#,##0";
		String testPat = "&quot;$&quot;#,##0";
		if (origPat.equals(testPat) || origPat.equals(testPat + ";[Red]" + testPat))
		{
			numType[0] = 0;
			numDec[0] = 0;
			return true;
		}
		else if (origPat.equals(testPat + "_);\\(" + testPat + "\\)") || origPat.equals(testPat + "_);[Red]\\(" + testPat + "\\)"))
		{
			numType[0] = 1;
			numDec[0] = 0;
			return true;
		}
		else
		{
			chkPat = (testPat + ".");
			// chkPat already holds one zero on the first pass, so numDec is i + 1. "…#,##0.0"
			// gives 1.
			for (int i = 0; i < 30; ++i)
			{
				chkPat = (chkPat + "0");
				if (origPat.equals(chkPat) || origPat.equals(chkPat + ";[Red]" + chkPat))
				{
					numType[0] = 0;
					numDec[0] = (i + 1);
					return true;
				}
				else if (origPat.equals(chkPat + "_);\\(" + chkPat + "\\)") || origPat.equals(chkPat + "_);[Red]\\(" + chkPat + "\\)"))
				{
					numType[0] = 1;
					numDec[0] = (i + 1);
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Only "0." followed by 1 to 30 zeros and then "%" is recognised; "0%" is handled directly in
	 * format.
	 */
	public static boolean parsePercentPattern(String origPat, int[] numDec)
	{
		String chkPat;
		String testPat = "0.";
		for (int i = 1; i <= 30; ++i)
		{
			testPat = testPat + "0";
			chkPat = testPat + "%";
			if (origPat.equals(chkPat))
			{
				numDec[0] = (i + 2); // # of decimal digits plus 2
				return true;
			}
		}
		return false;
	}
	
	
	
	
	/// <summary>
	/// Converts a value to a date
	/// </summary>
	/// <param name="dval"></param>
	/// <param name="bIn1904System">true for 1 Jan 1904</param>
	/// <param name="dateRes">returns the resulting date</param>
	public static boolean ToDate(Object dval, Date[] dateRes, boolean bIn1904System, boolean bNullAsZero)
	{
		// null values
		if (dval == null)
		{
			// Null becomes serial 0 only when bNullAsZero is set. Otherwise the method fails
			// without touching dateRes.
			if ( ! bNullAsZero)
			{
				// must have at least a zero value to convert to date
				return false;
			}
			dval = 0D;
		}
	          
		// Boxed numeric types are widened to double and read as spreadsheet serials. Strings are
		// parsed, Dates are passed through, and any other type returns false with dateRes
		// unchanged.
		if( dval instanceof Double)
		{
			return fillDateFromSerial( (Double) dval, dateRes, bIn1904System);
		}
		else if( dval instanceof Float)
		{
			return fillDateFromSerial( (float)dval, dateRes, bIn1904System);
		}
		else if( dval instanceof Short)
		{
			return fillDateFromSerial( (short)dval, dateRes, bIn1904System);
		}
		else if( dval instanceof Integer)
		{
			return fillDateFromSerial((int)dval, dateRes, bIn1904System);
		}
		else if( dval instanceof Byte)
		{
			return fillDateFromSerial((byte)dval, dateRes, bIn1904System);
		}
		else if( dval instanceof Character)
		{
			return fillDateFromSerial((char)dval, dateRes, bIn1904System);
		}
		else if( dval instanceof Long)
		{
			return fillDateFromSerial((long)dval, dateRes, bIn1904System);
		}
		else if( dval instanceof Boolean)
		{
			// true is read as serial 1 and false as serial 0.
			return fillDateFromSerial((boolean)dval ? 1D : 0D, dateRes, bIn1904System);
		}
		else if ( dval instanceof String) 
		{
			// Any exception thrown while parsing the string returns false.
			try 
			{
				dateRes[0] = parseDateString((String)dval);
			}
			catch(Exception e)
			{
				return false;
			}
			return true;
		} 	
		else if (dval instanceof Date)
		{
			// The caller's Date object itself is stored, not a copy.
			dateRes[0] = (Date) dval;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
    /**
     * First tries all of s_datePatterns in the US locale. If that throws, it tries four numeric
     * patterns in the default locale and time zone and returns the first success.
     * SimpleDateFormat.parse(String) may stop before the end of the text, so the order of the
     * fallback patterns matters.
     */
    private static Date parseDateString(String input)
    {
    	Date retValue = null;
    	try{
    		retValue = parseWithPatterns(input, s_datePatterns, true);
        }
    	catch(Exception e)
    	{
    		// if date is not parsed with "s_datePatterns", the following will be used!
    		String[] patterns = 
        	{
    			"M/d/yyyy",
    			"MM/dd/yyyy",
    			"MM/dd/yyyy HH:mm:ss",
    			"M/d/yyyy HH:mm:ss"
        	};
        	String strDate = input;
    		// A fresh SimpleDateFormat is made per pattern; an exception moves on to the next one.
    		for(int index = 0; index < patterns.length; index++)
    		{
    			SimpleDateFormat smpdf = new SimpleDateFormat(patterns[index]);
    			try 
	    		{
	    			retValue = smpdf.parse(strDate);
	    			if(retValue != null)
	    			{
	    				return retValue;
	    			}
	    		} 
	    		catch (Exception e1) 
	    		{
	    			// try the next pattern
	    		}
    		}
    	}
    	return retValue;
    }
    
    /**
     * Returns a Date when at least one pattern matched. Otherwise, including when something inside
     * throws, it throws ExcelOnlineException with code 202.
     */
    private static Date parseWithPatterns(String input, String[] patterns, boolean bIsXs)
 {
     Date dt = null;
     try
     {
         Vector originalList = new Vector();
         Vector outputList = new Vector();

         dt = tryGetParsedVal(patterns, input, originalList, outputList);

         if ( dt != null)
             return dt;
     }
     catch (Exception e)
     {
         dt = null;
     }
     throw new ExcelOnlineException(202, "Date string is in an unknown format."); // can't parse input string into a date or time value.
 }

    // Prefer a 'Z' pattern whose length matches the value, otherwise the first match
    private static Date getMatchedDateValFromOutputList(Vector originalList, Vector matchedVals, String value) 
    {
        Date dt = null;
        if (originalList.size() == 0 )
            return dt;
        // Walks the matches from last to first. For a pattern ending in quoted 'Z' and text ending
        // in "Z", it compares the lengths with those endings removed. "20101008021320Z" fits
        // "yyyyMMddHHmmss'Z'" (14 against 14) but not the yy form (12), which may also parse the
        // text with different field widths. With no such fit, the first match wins.
        int idx = originalList.size() - 1;

        while (idx >= 0)
        { 
            String str = (String)originalList.get(idx);
            String orgVal = value;
            if (str.endsWith("'Z'") && orgVal.endsWith("Z"))
            {
                String headStr = str.substring(0, str.length() - 3);
                String headOrg = orgVal.substring(0, orgVal.length() - 1);
                if (headStr.length() == headOrg.length())
                {
                    dt = (Date) matchedVals.get(idx); // return the exact value 
                    return dt;
                }
            }
            idx--;
        }
        dt = (Date) matchedVals.get(0);

        return dt;
    }

    /**
     * Tries every pattern, with no early exit, and appends each pattern and its result at the same
     * index of the two vectors.
     */
    private static Date tryGetParsedVal(String[] formats, String value, Vector originalList, Vector outputList)
    {
        Date dt = null;
        for (int i = 0; i < formats.length; ++i)
        {
            dt = parseDateWithPattern(formats[i], value);
            if (dt != null)
            {
                originalList.add(formats[i]);
                outputList.add(dt);                
            }
        }

        dt = getMatchedDateValFromOutputList(originalList, outputList, value);
        return dt;
    }
    
    
    /**
     * Returns null instead of throwing. A new SimpleDateFormat is built per call because the class
     * keeps mutable parse state. Patterns without a quoted 'Z' use the default time zone unless
     * the text carries a zone field.
     */
    private static Date parseDateWithPattern(String pattern, String value)
    {
        Date dt = null;
        try
        {
            SimpleDateFormat smpdf = new SimpleDateFormat(pattern, s_locale); // parse local date value
            if (pattern.endsWith("'Z'")) // parse UTC date string, use GMT (UTC) time zone
            {
                smpdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            dt = smpdf.parse(value);
        }
        catch (Exception e)
        {
            dt = null;
        }
        return dt;
    }
	
	/// <summary>
    /// Fills a date converted from an Excel serial number in dateRes
    /// </summary>
    /// <param name="serial">input date</param>
    /// <param name="dateRes">result date</param>
    /// <param name="bIn1904System">true for 1 Jan 1904</param>
	private static boolean fillDateFromSerial(double serial, Date[] dateRes, boolean bIn1904System)
	{
		// False means serialToDate found the serial out of range.
		dateRes[0] = serialToDate(serial,bIn1904System);
		return dateRes[0]!= null; 
	}
	
	/**
	 * Holds 86,400 seconds and 86,400,000 ms per day.
	 */
	private static final double MAX_DATE_VALUE = 2958465.99, MIN_DATE_VALUE = -657435.0,
    		NUM_SECONDS_PER_DAY = 3600.0 * 24.0,
    		NUM_MILIS_PER_DAY = NUM_SECONDS_PER_DAY * 1000.0;
	
	/**
	 * Converts a serial day count to a Date. It shifts 1904-system serials, adjusts serials below
	 * 60, scales to milliseconds with rounding, moves to 100-ns ticks from year 1, converts to
	 * Unix milliseconds, and removes the default zone's offsets. Serials above MAX_DATE_VALUE
	 * return Date(Long.MAX_VALUE), and other out-of-range serials return null.
	 */
	private static Date serialToDate(double serial, boolean bIn1904System)
	{
		if(serial > MAX_DATE_VALUE)
		{
			return new Date(Long.MAX_VALUE);
		}	    
		if(bIn1904System)
		{
			// Adding 1462 turns a 1904-system serial into a 1900-system serial, so serial 0
			// becomes 1462.
			serial += NUM_DAYS_FOR_1904_SYSTEM;
		} 
		if(serial < 60)
		{
			serial++;  // because 29 Feb 1900 never existed! There was no leapyear in 1900!
		} 
		final double MAX_SERIAL_VALUE = 2958466.0;
		final long LONG_NULL_VALUE = -1;
		
		long lTicks = -1;
		
		// Serials at or beyond either bound give the -1 marker, which becomes null below.
		if((serial >= MAX_SERIAL_VALUE) || (serial <= MIN_DATE_VALUE))
		{
		    lTicks = LONG_NULL_VALUE;
		}
		else
		{
	
			// Rounds half away from zero to the nearest millisecond. For example, serial 1.5 gives
			// 129,600,000.
			double temp = serial * NUM_MILIS_PER_DAY;
			double offset = (temp >= 0) ? 0.5 : -0.5; // round correctly, according to direction of offset
			
			lTicks = (long) (temp + offset);
	
			// For a negative total, the remainder r is negative, and subtracting 2r keeps the
			// whole-day part while reading the fraction as a positive time of day. Serial -1.25
			// gives -108,000,000 + 43,200,000 = -64,800,000 ms, which is day -1 at 06:00.
			if(lTicks < 0)
			{
				lTicks -= (lTicks % 86400000L) * 2; 
			} 

			// millis from 01 Jan 0001 to the serial date origin
			lTicks += 59926435200000L;
			// Totals outside the accepted range are turned into the null marker.
			if(lTicks < 0 || lTicks >= 315537897600000l)
			{
				lTicks = LONG_NULL_VALUE;
			}
			else
			{
				lTicks = lTicks*10*1000; // millis *10000 for the 100 nanosecond scale
			}
		}		
		// After scaling, lTicks is never negative, so -1 can only come from the range checks
		// above.
		if(lTicks == -1)
		{
			return null;
		}
		Date resp = null;
		// The tick count describes the serial's wall-clock time as UTC. Subtracting the default
		// zone's DST and zone offsets gives a Date that reads back with those same wall-clock
		// fields in the default zone, which formatDateValue depends on.
		long timeSinceEpoch = ticksToMillis(lTicks);
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(timeSinceEpoch);
		// this calendar will have the correct time zone & daylight saving hours
		long timeWithoutDls = timeSinceEpoch - (calendar.get(Calendar.DST_OFFSET) + calendar.get(Calendar.ZONE_OFFSET));
		resp = new Date(timeWithoutDls);
		
		return resp; 
	}
	  
	/**
	 * EPOCH_START_TIME is a multiple of 10,000 and the ticks from serialToDate are too, so the
	 * division is exact. Results before 1970 are negative.
	 */
	private static long ticksToMillis(long ticks)
	{
		     // the ticks after EPOCH
		long _100NanosecondsPerMillisecond = 10000;
		return (ticks - EPOCH_START_TIME)/ _100NanosecondsPerMillisecond;
	}	 
	
	/**
	 * Added to 1904-system serials in serialToDate.
	 */
	private static final  double NUM_DAYS_FOR_1904_SYSTEM = 1462;
	
	// 100-nanosecond ticks from 01 Jan 0001 to the epoch (01 Jan 1970)
	private static final long EPOCH_START_TIME = 621355968000000000L;
	
	
	/**
	 * Returns orgValue when the text is not a number, when the serial is out of range, or when the
	 * format code is not one listed below. Otherwise it reads the date fields in the default
	 * calendar and builds the string by hand for each exact format code.
	 */
	private static String formatDateValue(String orgValue, String format, boolean in1904DateSystem)
	{
		int day = 1;
		int month = 1;
		int year = 1;
		int hour12 = 1;
		int hour = 1;
		int minute = 1;
		int second = 1;
		int weekday = 1;
		String amString = "";
		
		// test numeric
		double doubleValue = 0.0;
		double[] refValue = new double[1];
		refValue[0] = doubleValue;
		if( ! tryParseDouble(orgValue, refValue))
			return orgValue;
		doubleValue = refValue[0];
		// fill date from serial
		Date[] dateRes = new Date[1];
		dateRes[0] = new Date();
		// doubleValue is boxed to Double, so ToDate takes the serial path; false means the serial
		// is out of range.
		if ( !  ToDate(doubleValue, dateRes, in1904DateSystem, false)) 
			return orgValue;
		
	
		// The default time zone here matches the offset removed in serialToDate, so the fields
		// equal the serial's own wall-clock values.
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(dateRes[0]);
		

		day = dateCalendar.get(Calendar.DAY_OF_MONTH) ;
		month = dateCalendar.get(Calendar.MONTH)+1 ;
		year = dateCalendar.get(Calendar.YEAR) ;
		
		// Calendar.HOUR runs from 0 to 11, so midnight and noon are shown as 12.
		hour12 = dateCalendar.get(Calendar.HOUR) == 0 ? 12 : dateCalendar.get(Calendar.HOUR);	
		hour = dateCalendar.get(Calendar.HOUR_OF_DAY);
		minute = dateCalendar.get(Calendar.MINUTE);
		second = dateCalendar.get(Calendar.SECOND);
		weekday = dateCalendar.get(Calendar.DAY_OF_WEEK);
		amString = (dateCalendar.get(Calendar.AM_PM) == 0) ? "AM" : "PM";

		if (format.equals("m/d/yyyy") || format.equals("m/d/yyyy;@"))
		{
			return (month + "/" + day + "/" + year);
		}
		else if (format.equals("m/d;@")) 
		{
			return (month + "/" + day);
		}
		else if (format.equals("m/d/yy;@"))
		{
			String yearstr = (year + "");
			// Keeps the last two digits of the year: 2024 gives "24".
			yearstr = yearstr.substring(yearstr.length() - 2, yearstr.length());
			return (month + "/" + day + "/" + yearstr);
		}
		else if (format.equals("[$-F800]dddd\\,\\ mmmm\\ dd\\,\\ yyyy"))
		{
			// DAY_OF_WEEK counts Sunday as 1, hence the - 1.
			String weekDay = s_dayNames[weekday - 1];
			String monthName = s_monthNames[month - 1];
			String dayStr = (day + "");
			if (dayStr.length() < 2)
				dayStr = "0" + dayStr;
			return (weekDay + ", " + monthName + " " + dayStr + ", " + year);
		}
		else if (format.equals("mm/dd/yy;@")) 
		{
			String yearstr = (year + "");
			yearstr = yearstr.substring(yearstr.length() - 2, yearstr.length());
			String monthstr = (month + "");
			String daystr = (day + "");
			if (monthstr.length() < 2)
				monthstr = "0" + monthstr;
			if (daystr.length() < 2)
				daystr = "0" + daystr;
			return (monthstr + "/" + daystr + "/" + yearstr);
		}
		else if(format.equals("[$-409]d\\-mmm;@") || format.equals("d-mmm") || format.equals("[$-40C]d\\-mmm;@"))
		{
			String monthAbr = s_monthAbbrevs[month - 1];
			return (day + "-" + monthAbr);
		}
		else if(format.equals("[$-409]d\\-mmm\\-yy;@") || format.equals("d-mmm-yy")) 
		{
			String monthAbr = s_monthAbbrevs[month - 1];
			String yearstr = (year + "");
			yearstr = yearstr.substring(yearstr.length() - 2, yearstr.length());
			return (day + "-" + monthAbr + "-" + yearstr);
		}
		else if(format.equals("[$-409]dd\\-mmm\\-yy;@"))
		{
			String monthAbr = s_monthAbbrevs[month - 1];
			String yearstr = (year + "");
			yearstr = yearstr.substring(yearstr.length() - 2, yearstr.length());
			String daystr = (day + "");
			if (daystr.length() < 2)
				daystr = "0" + daystr;
			return (daystr + "-" + monthAbr + "-" + yearstr);
		}
		else if(format.equals("[$-409]mmm\\-yy;@") || format.equals("mmm-yy"))
		{
			String monthAbr = s_monthAbbrevs[month - 1];
			String yearStr = (year + "");
			yearStr = yearStr.substring(yearStr.length() - 2, yearStr.length());
			return (monthAbr + "-" + yearStr);
		}
		else if(format.equals("[$-409]mmmm\\-yy;@"))
		{
			String monthName = s_monthNames[month - 1];
			String yearStr = (year + "");
			yearStr = yearStr.substring(yearStr.length() - 2, yearStr.length());
			return (monthName + "-" + yearStr);
		}
		else if(format.equals("[$-409]mmmm\\ d\\,\\ yyyy;@"))
		{
			String monthName = s_monthNames[month - 1];
			String yearStr = (year + "");
			return (monthName + " " + day + ", " + yearStr);
		}
		else if(format.equals("[$-409]mmmmm;@"))
		{
			String monthAbr = s_monthAbbrevs[month - 1];
			// Only the first letter is kept, so January, June and July all give "J".
			return  (monthAbr.substring (0, 1));
		}
		else if(format.equals("[$-409]mmmmm\\-yy;@"))
		{
			String monthAbr = s_monthAbbrevs[month - 1];
			monthAbr = monthAbr.substring (0, 1);
			String yearStr = (year + "");
			yearStr = yearStr.substring(yearStr.length() - 2, yearStr.length());
			return (monthAbr + "-" + yearStr);
		}
		else if(format.equals("[$-409]d\\-mmm\\-yyyy;@"))
		{
			String monthAbr = s_monthAbbrevs[month - 1];
			return (day + "-" + monthAbr + "-" + year);
		}
		else if(format.equals("[$-409]m/d/yy\\ h:mm\\ AM/PM;@"))
		{
			// Date: m/d/yy h:mm AM/PM
			String yearstr = (year + "");
			yearstr = yearstr.substring(yearstr.length() - 2, yearstr.length());
			String minutestr = (minute + "");
			if (minutestr.length() < 2)
				minutestr = "0" + minutestr;
			return (month + "/" + day + "/" + yearstr + " " + hour12 + ":" + minutestr + " " + amString);
		}
		else if(format.equals("m/d/yy\\ h:mm;@"))
		{
			// Date: m/d/yy h:mm
			String yearstr = (year + "");
			yearstr = yearstr.substring(yearstr.length() - 2, yearstr.length());
			String minutestr = (minute + "");
			if (minutestr.length() < 2)
				minutestr = "0" + minutestr;
			return (month + "/" + day + "/" + yearstr + " " + hour + ":" + minutestr);
		}
		else if(format.equals("m/d/yyyy h:mm"))
		{
			// Date: m/d/yyyy h:mm
			
			String minutestr = (minute + "");
			if (minutestr.length() < 2)
				minutestr = "0" + minutestr;
			return (month + "/" + day + "/" + year + " " + hour + ":" + minutestr);
		}
		else if((format.equals("[$-409]h:mm\\ AM/PM;@")) || (format.equals("h:mm AM/PM")))
		{
			// Time: h:mm AM/PM
			String minutestr = (minute + "");
			if (minutestr.length() < 2)
				minutestr = "0" + minutestr;
			return (hour12 + ":" + minutestr + " " + amString);
		}
		else if((format.equals("h:mm:ss;@")) || (format.equals("h:mm:ss")))
		{
			// Time: h:mm:ss
			String minutestr = (minute + "");
			String secondstr = (second + "");
			if (minutestr.length() < 2)
				minutestr = "0" + minutestr;
			if (secondstr.length() < 2)
				secondstr = "0" + secondstr;
			return (hour + ":" + minutestr + ":" + secondstr);
		}
		else if((format.equals("h:mm;@")) || (format.equals("h:mm")))
		{
			// Time: h:mm
			String minutestr = (minute + "");
			if (minutestr.length() < 2)
				minutestr = "0" + minutestr;
			return (hour + ":" + minutestr);
		}
		else if((format.equals("h:mm:ss AM/PM")) || (format.equals("[$-409]h:mm:ss\\ AM/PM;@")) || (format.equals("[$-F400]h:mm:ss\\ AM/PM")))
		{
			String hourstr = (hour12 + "");			
			String minutestr = (minute + "");
			String secondstr = (second + "");
			// Time: h:mm:ss AM/PM
			if (minutestr.length() < 2)
				minutestr = "0" + minutestr;
			if (secondstr.length() < 2)
				secondstr = "0" + secondstr;
			return (hourstr + ":" + minutestr + ":" + secondstr + " " + amString);
		}
		else if(format.equals("mm:ss.0;@"))
		{
			// Time: mm:ss.0
			String minutestr = (minute + "");
			String secondstr = (second + "");
			if (minutestr.length() < 2)
				minutestr = "0" + minutestr;
			if (secondstr.length() < 2)
				secondstr = "0" + secondstr;
			return (minutestr + ":" + secondstr + ".0");
		}
		else if(format.equals("[h]:mm:ss;@") || format.equals("[h]:mm:ss"))
		{
			// Time: [h]:mm:ss	
			String minutestr = (minute + "");
			String secondstr = (second + "");
			if (minutestr.length() < 2)
				minutestr = "0" + minutestr;
			if (secondstr.length() < 2)
				secondstr = "0" + secondstr;
			// The cast applies before the multiplication. Serial 1.25 has hour 6, so 1 × 24 + 6 =
			// 30 and the result is "30:00:00".
			hour = (int)doubleValue*24 + hour;// elapsed hours: the hour of day wraps at 24
			return (hour + ":" + minutestr + ":" + secondstr);
		}
		else 
		{
			return orgValue;
		}		
	}
	
	// Finds the fraction closest to decTmp
	private static void FindFraction(double decTmp, int[] denominator, int[] numerator, int iDenominator, boolean isFixedDenominator)
	{
	    // The fraction is in (0, 1) and every candidate k/d is in [0, 1), so the first comparison
	    // always beats this starting value of 1 and fills the out-parameters.
	    double[] diffMin = new double[1];
	    diffMin[0] = 1;
	
	    // i start from 2 to enhance performance of 0 = (0/1) fractions.
	    if (isFixedDenominator)
	        BinarySearchFraction(decTmp, diffMin, iDenominator, 0, iDenominator - 1, denominator, numerator);
	    else
	    {
	        // Only strict improvements count, so a smaller denominator wins ties: 0.5 gives 1/2,
	        // not 2/4. The loop stops as soon as an exact match sets diffMin to 0.
	        for (int i = 2; i <= iDenominator; ++i)
	        {
	            BinarySearchFraction(decTmp, diffMin, i, 0, i - 1, denominator, numerator);
	            if (diffMin[0] == 0)
	                break;
	        }
	    }
	}
	
	/**
	 * Bisects the numerators from low to high for one denominator, relying on k/d growing with k.
	 * At each level it checks both ends and the middle, and updates the shared best only on strict
	 * improvement. Recursion depth is about log2 of the denominator.
	 */
	private static void BinarySearchFraction(double value, double[] diffMin, int iDenominator, int low, int high, int[] denominator, int[] numerator)
	{
		
	    // Check end cases
	    double diff = (double) low / iDenominator - value; // get the differences from the value
	    if (diff < 0) diff = -diff; // get the absolute values
	    if (diff < diffMin[0])
	    { diffMin[0] = diff; numerator[0] = low; denominator[0] = iDenominator; }
	
	    diff = (double) high / iDenominator - value;
	    if (diff < 0) diff = -diff;
	    if (diff < diffMin[0])
	    { diffMin[0] = diff; numerator[0] = high; denominator[0] = iDenominator; }
	
	
	    // Nothing lies strictly between adjacent or equal bounds, so there is nothing left to
	    // test.
	    if (low == high || low + 1 == high) return;
	
	    

	    // Traced for 0.3 with d = 4: checks 0, 3 and 1 (0.25 < 0.3), so low becomes 1. Then it
	    // checks 1, 3 and 2 (0.5), so high becomes 2. The bounds are now adjacent, so the best
	    // stays at 1/4.
	    int middle = (high + low) / 2;
	    diff = (double)middle / iDenominator - value; //get the differences from the value
	    if (diff < 0) diff = -diff; // get the absolute values
	    if (diff < diffMin[0])
	    {
	        diffMin[0] = diff;
	        denominator[0] = iDenominator;
	        numerator[0] = middle;
	    }
	
	    // set new high / low values
	    diff = (double) middle / iDenominator - value;
	    if (diff > 0)  // too high, decrease high value to reach lower values
	        high = middle;
	
	    // An exact hit records a difference of 0, which also lets FindFraction's loop stop.
	    if (diff == 0)
	    {
	        numerator[0] = middle;
	        denominator[0] = iDenominator;
	        diffMin[0] = diff;
	        return;
	    }
	
	    if (diff < 0)  // too low, increase low to reach higher values
	        low = middle;
	     
	    BinarySearchFraction(value, diffMin, iDenominator, low, high, denominator, numerator);	
	}
	
	
	
	/**
	 * True only for text that Double.parseDouble accepts and that is not "Infinity", "-Infinity"
	 * or "NaN". Forms such as " 7 " and "1e3" are accepted.
	 */
	public static boolean isNumeric(String str)
	{
		String[] excluded = 
		{
			Double.toString(Double.POSITIVE_INFINITY),
			Double.toString(Double.NEGATIVE_INFINITY),
			Double.toString(Double.NaN)
		};
		
		// The trimmed text is compared against the Double.toString forms of the three non-finite
		// values.
		if(Strings.isEmpty(str) || Strings.contains(excluded, str.trim(), false))
			return false;
		
		double[] refValue = new double[1];
		refValue[0] = 0;
		return tryParseDouble(str, refValue);
	}
	
	/**
	 * Writes the parsed value into val[0] and leaves it unchanged on failure. Null input also
	 * returns false, because the NullPointerException from parseDouble is caught.
	 */
	public static boolean tryParseDouble(String s, double[] val)
	{
		try
		{
			val[0] = Double.parseDouble(s);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Uses exact, case-sensitive equality against whole entries, not substrings.
	 */
	private static boolean containsString(String str, String[] strs)
	{
		String tempStr;
		for(int index = 0; index < strs.length; index++)
		{
			tempStr = strs[index];
			if(tempStr.equals(str))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * matchLocaleToken calls this for each marker it tries, so the string is rebuilt up to ten
	 * times per token.
	 */
	private static String charsToString(char[] chars){
		StringBuilder sb = new StringBuilder();
		for(char ch : chars){
			sb.append(ch);
		}
		return sb.toString();
	}
	
	// Tells the type of an Excel cell format
	public static String getFormatType(String format)
	{
		// Each regular token can set at most one flag, mostly by testing the whole format string.
		// The result order is fixed: datetime, then decimal, then time, then date, then string,
		// whatever the token order. "time" comes only from formats containing "systime" without
		// "d". Any exception from the tokenizer is swallowed, and the flags set so far still
		// count.
		boolean isDatetime = false;
		boolean isDecimal = false;
		boolean isDate = false;
		boolean isTime = false;
		try
		{
			FormatTokenizer ft = new FormatTokenizer(format);
			FormatToken ftok;
			// The readers return END, whose type is EOF, for empty quoted or bracketed text, so
			// the scan also stops at such a token.
			while((ftok = ft.nextToken()).type !=  FormatToken.END.type)
			{
				if(ftok.type == FormatToken.TYPE_REG)
				{
					// Every TYPE_REG token the tokenizer builds has at least one character, so
					// index 0 exists.
					Character firstChar = ftok.text.toCharArray()[0];
					if(Strings.contains(format,"systime", true) && !Strings.contains(format,"d", true))
					{
						isTime = true;
					}
					else if((Strings.contains(format,"sysdate", true) && !Strings.contains(format,"h", true) && Strings.contains(format,"d", true))
							|| (Strings.contains(format, "yyyy", true) && Strings.contains(format,"m", true) && Strings.contains(format,"d", true) && !Strings.contains(format,"h", true)))
					{
						isDate = true;
					}
					else if("#0?%,.Ee".indexOf(firstChar.charValue()) >= 0 || Character.isDigit(firstChar))
					{
						isDecimal = true;
					}
					else if(containsString(ftok.text, s_exponentMarkers))
					{
						isDecimal = true;
					}
					else
					{

						if(("ymdhsYMDHS".indexOf(firstChar.charValue()) >= 0)
								|| containsString(ftok.text, s_ampmMarkers))
						{
							// A date or time letter, or an AM/PM marker, counts as datetime only
							// when the code contains both "d" and "h"; "m/d/yy h:mm" qualifies.
							if(Strings.contains(format,"d", true) && Strings.contains(format,"h", true))
								isDatetime = true;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		if(isDatetime)
		{
			return "datetime";
		}
		if(isDecimal)
		{
			return "decimal";
		}
		if(isTime)
		{
			return "time";
		}
		if(isDate)
		{	
			return "date";
		}
		return "string";
	}
	
	/**
	 * A token is a kind code plus its text. Tokens are compared by type, not by reference.
	 */
	public static class FormatToken	
	{  
		public FormatToken(int tokenType, String tokenText)
		{
			type = tokenType;
			text = tokenText;
		}
		
		
		public int type;
		public String text;
		
		/**
		 * A single shared instance with type TYPE_EOF and empty text. The tokenizer returns it
		 * both for end of input and for reads that found nothing.
		 */
		public static FormatToken END;
		public static final int TYPE_BRACKET = 1; // type is a string that is wrapped in brackets
	    public static final int TYPE_LITERAL = 2; // type is a literal string
	    public static final int TYPE_REG = 3; // type is a regular string
	    public static final int TYPE_EOF = 4; // end of string
		
		static {
			
			END = new FormatToken(TYPE_EOF, "");
		}
	}   
	
	/**
	 * Walks the format's characters with the pos cursor, producing one token per nextToken call. A
	 * backslash gives the next character as a literal, quotes and brackets give their contents,
	 * "_" gives a one-space literal, "*" gives a two-character token, digit runs give one token,
	 * and AM/PM and exponent markers are matched whole. Any other character becomes a
	 * one-character regular token.
	 */
	public static class FormatTokenizer
	{

		/**
		 * matchLocaleToken returns the first prefix match, so longer markers must come before
		 * shorter ones, as "E+" precedes "E".
		 */
		private String[] ampmMarkers = 
		{
			"AM/PM",
			"am/pm",
			"A/P",
			"a/p"
		};
		
		private String[] exponentMarkers = 
		{
			"E+",
			"E-",
			"e+",
			"e-",
			"E",
			"e"
		};
		
		
		private char[] chars; 
		private int pos;
		
		/**
		 * Holds the token most recently returned.
		 */
		private FormatToken state;
		
		public FormatTokenizer(String sFormat) {
			chars = sFormat.toCharArray();
			pos = 0;
			state = FormatToken.END;
		}
		
		/**
		 * Throws when a reader needs a character past the end. For example, a backslash as the
		 * last character makes the second nextChar throw.
		 */
		public FormatToken nextToken() throws Exception
		{
			if(atEnd()) {
				return state = FormatToken.END;			
			}
	
			char ch = peekChar();
			// Resets the state so that any branch that reads nothing returns END.
			state = FormatToken.END;
	
			// Only pos is checked here, with the backslash still unread, so the next character is
			// not guaranteed to exist.
			if (ch == '\\')
			{
				//try read following char as a literal token
				if(!atEnd()) {
					nextChar(); 
					state = new FormatToken(FormatToken.TYPE_LITERAL, nextChar() + "");  
				}
			}
			else if(ch == '"')
			{
				nextChar();
				state = readQuoted();
			} 
			else if(ch == '[')
			{
				nextChar(); // discard / opening bracket
				state = readBracketed();
			} 
			else if(ch == '_')
			{
				// Consumes "_" and the character after it. A "_" at the very end gives END.
				nextChar();
				if(!atEnd())
				{
					nextChar(); // This is a padding string and has no effect on formatting here.
					state = new FormatToken(FormatToken.TYPE_LITERAL, " ");
				}
			} 
			else if(ch == '*')
			{
				nextChar();
				if(!atEnd()) 
				{
					// ch is still '*', so "* " becomes the token "* ". A trailing "*" gives END.
					state = new FormatToken(FormatToken.TYPE_REG, "" + ch + nextChar());
				}  
			} else if(Character.isDigit(ch))
			{
				// A run such as "000" becomes one regular token.
				state = readNumber();
			} 
			else
			{			
				// The marker lookahead does not move pos, so a match is skipped by its length
				// below, and a miss consumes the single character here.
				state = matchLocaleToken();
	            
				if (state.type == FormatToken.END.type)
	            {
					state = new FormatToken(FormatToken.TYPE_REG, ch + "");
	                nextChar();
	            }
	            else
				{
					pos += state.text.length(); // jump already parsed text!
				}
			}
	
			return state;  
		}
	
	    /// <summary>
	    /// Try match the current string to find tokens such as "AM/PM", 
	    /// "A/P" 
	    /// </summary>
	    /// <returns>the matched token, or END</returns>
		public FormatToken matchLocaleToken()
		{
			// AM/PM forms are tried before exponent forms. Within each list, the first entry that
			// prefixes the text at pos wins.
			String str;
			for (int i = 0; i < ampmMarkers.length; i++)
			{
				str = ampmMarkers[i];
				if (pos < (chars.length) && Strings.substring(charsToString(chars), pos).startsWith(str))
					return new FormatToken(FormatToken.TYPE_REG, str);
			}
	
			for (int i = 0; i < exponentMarkers.length; i++)
			{
				str = exponentMarkers[i];
				if ((pos < chars.length) && Strings.substring(charsToString(chars), pos).startsWith(str))
					return new FormatToken(FormatToken.TYPE_REG, str);
			}
	
			return FormatToken.END;
		}

		/**
		 * Reads up to the closing quote, which is consumed but not kept, or to the end of input if
		 * the quote is never closed. An empty pair of quotes gives END.
		 */
		public FormatToken readQuoted() throws Exception
		{
			StringBuilder sb = new StringBuilder();
	
			while(!atEnd()) {
				char ch = nextChar();
				if(ch == '"') {
					break;
				}
				sb.append(ch);
			}
	
			return (sb.length() > 0 ? new FormatToken(FormatToken.TYPE_LITERAL, sb.toString()) : FormatToken.END);  
		}
		
		public boolean atEnd() {
			return pos >= chars.length;
		}  
		
		/**
		 * Collects consecutive digits and stops at the first non-digit.
		 */
		public FormatToken readNumber() throws Exception
		{    
			StringBuilder sb = new StringBuilder();
	
			while(!atEnd())
			{
				char ch = nextChar();
				if(!Character.isDigit(ch))
				{
					// Steps back over the non-digit so that the next token starts with it.
					back();
					break;
				}
				sb.append(ch);
			}
	
			return (sb.length() > 0 ? new FormatToken(FormatToken.TYPE_REG, sb.toString()) : FormatToken.END);
		}
	
		/**
		 * Works like readQuoted but ends at "]": "[Red]" gives the bracket token "Red". An empty
		 * "[]" gives END.
		 */
		public FormatToken readBracketed() throws Exception
		{
			StringBuilder sb = new StringBuilder();
	
			while(!atEnd())
			{
				char ch = nextChar();
				if(ch == ']') {
					break;
				}
				sb.append(ch);
			}
	
			return (sb.length() > 0 ? new FormatToken(FormatToken.TYPE_BRACKET, sb.toString()) : FormatToken.END);
		}
		
		/**
		 * The only reader that moves pos forward by one and checks the bound.
		 */
		private char nextChar() throws Exception
		{
			if(atEnd()) {
				throw new Exception("End of input text was reached.");
			}
			return chars[pos++];
		}
	      
		/**
		 * Does no bounds check, so callers test atEnd first.
		 */
		private char peekChar() { 
			return chars[pos];
		}
		
		/**
		 * Called only right after nextChar, so pos never drops below 0.
		 */
		public void back()
		{
			--pos;
		}
	}    
}
