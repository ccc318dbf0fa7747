/*
 * Returns "true" only when both the input value and the first parameter convert to true, and
 * "false" on any other result or conversion exception; calling it with no parameter raises an
 * error.
 */
package NordeLio;

public class IsTrueFunction extends  FormulaFunction implements ValueResolver2 {
	public IsTrueFunction() {
		
	}

	@Override
	public String evaluate(String value, String[] params) throws ContextException {
		if (params.length < 1)
			throw new ContextException(Strings.nameOf(this), "You must provide one parameter.");

		try {
			if (!Strings.toBoolean(value, false))
				return "false";
		} catch (Exception x) {
			return "false";
		}
		
		try {
			if (Strings.toBoolean(params[0], false))
				return "true";
			else
				return "false";
		} catch (Exception ex) {
			return "false";
		}
	}
}
