package NordeLio;

public class XmlEscapeFunction extends ScalarFunction {
	public XmlEscapeFunction() {
		super("XML_ESCAPE", 12, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext paramContext, Object[] paramArrayOfObject)
		throws Exception {
		checkArguments(paramArrayOfObject);
		if (isNull(paramArrayOfObject[0]))
			return null;
		// Only String values are accepted; any other type raises an error.
		if ((paramArrayOfObject[0] instanceof String)) {
			return Strings.xmlEscape((String) paramArrayOfObject[0]);

		}

		throw ErrorFactory.create("Function",
			ErrorFactory.message("The parameter is not a valid value."), new Object[0]);
	}
}
