/*
 * SQL XML_ESCAPE of one VARCHAR argument: null stays null, strings are XML-escaped, and any other
 * type raises a Function error.
 */
package NordeLio;

import java.sql.Types;

public class XmlEscapeFunction extends ScalarFunction {
	public XmlEscapeFunction() {
		super("XML_ESCAPE", Types.VARCHAR, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext ctx, Object[] args)
		throws Exception {
		checkArguments(args);
		if (isNull(args[0]))
			return null;
		if ((args[0] instanceof String)) {
			return Strings.xmlEscape((String) args[0]);

		}

		throw ErrorFactory.create("Function",
			ErrorFactory.message("The parameter is not a valid value."), new Object[0]);
	}
}
