package NordeLio;

public class IsTrueFunction extends  FormulaFunction implements ValueResolver2 {
	public IsTrueFunction() {
		
	}

	@Override
	public String evaluate(String numberValue, String[] recArgs) throws ContextException {
		if (recArgs.length < 1)
			throw new ContextException(Strings.nameOf(this), "You must provide one parameter.");

		try {
			if (!Strings.toBoolean(numberValue, false))
				return "false";
		} catch (Exception x) {
			return "false";
		}
		
		try {
			if (Strings.toBoolean(recArgs[0], false))
				return "true";
			else
				return "false";
		} catch (Exception ex) {
			return "false";
		}
	}
}
