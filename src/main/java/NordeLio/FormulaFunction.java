package NordeLio;

/**
 * The base of the script formatters ([name | formatter(args)]). The engine calls resolve with the
 * attribute's values and the formatter's arguments; a formatter overrides one of the two evaluate
 * hooks: (value, params), or (args) where args is the piped value followed by the params.
 */
public abstract class FormulaFunction implements ValueResolver2 {

    @Override
    public String resolve(String[] values, String[] params) throws ContextException {
        // Only the first value is used; null or no values pass null.
        String value = values == null || values.length == 0 ? null : values[0];
        // Null params become an empty array, so the hooks never see null params.
        return evaluate(value, params == null ? new String[0] : params);
    }

    public String evaluate(String value, String[] params) throws ContextException {
        // For example, value "x" with params ["a", "b"] gives args ["x", "a", "b"].
        String[] args = new String[params.length + 1];
        args[0] = value;
        System.arraycopy(params, 0, args, 1, params.length);
        return evaluate(args);
    }

    public String evaluate(String[] args) throws ContextException {
        // A formatter that overrides neither hook fails on every call.
        throw ErrorFactory.create(Strings.nameOf(this), "The formatter takes no arguments of this form.");
    }
}
