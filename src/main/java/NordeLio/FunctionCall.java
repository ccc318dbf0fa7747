package NordeLio;

/**
 * A function call such as LEN(Name) or COUNT(DISTINCT Id). The options are the modifier written
 * before the arguments (DISTINCT), or null.
 */
public class FunctionCall extends CallExpression {
    private final String options;

    public FunctionCall(String name, NodeList<Expression> arguments) {
        this(name, null, arguments, null);
    }

    public FunctionCall(String name, String alias, NodeList<Expression> arguments) {
        this(name, alias, arguments, null);
    }

    public FunctionCall(String name, NodeList<Expression> arguments, String options) {
        this(name, null, arguments, options);
    }

    public FunctionCall(String name, String alias, NodeList<Expression> arguments, String options) {
        super(name, alias, arguments);
        this.options = options;
    }

    public String getOptions() {
        return options;
    }

    @Override
    public String toSql() {
        return name + "(" + (options == null ? "" : options + " ") + join(arguments) + ")";
    }
}
