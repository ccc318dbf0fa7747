/*
 * Adds the first parameter, or one when there is none, to the value as decimals, with zero and one
 * as the fallbacks; e.g. 2.5 with no parameters gives 3.5.
 */
package NordeLio;

import java.math.BigDecimal;

public class IncrementFunction extends FormulaFunction implements ValueResolver2
{
	@Override
	public String evaluate(String value, String[] params) throws ContextException
	{
		BigDecimal current = Strings.toDecimal(value, BigDecimal.ZERO);
		BigDecimal amount = BigDecimal.ONE;
		if (params != null && params.length > 0)
			amount = Strings.toDecimal(params[0], BigDecimal.ONE);
		return Strings.fromDecimal(current.add(amount));
	}
}
