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

    /** CASE is written out: its arguments are the operand (or null), WHEN/THEN pairs and the ELSE value. */
    @Override
    public String toSql() {
        // CASE is recognised in any case. CASE needs argument 0 to be present, even when it is
        // null.
        if ("CASE".equalsIgnoreCase(name)) {
            StringBuilder sb = new StringBuilder("CASE");
            sb.append(arguments.get(0) == null ? "" : " " + arguments.get(0).toSql());
            int i = 1;
            // The pairs run while two arguments remain, and one leftover argument is the ELSE.
            // [null, c1, r1, e] gives "CASE WHEN c1 THEN r1 ELSE e END".
            for (; i + 1 < arguments.size(); i += 2) {
                sb.append(" WHEN ").append(arguments.get(i).toSql()).append(" THEN ").append(arguments.get(i + 1).toSql());
            }
            return sb.append(i < arguments.size() ? " ELSE " + arguments.get(i).toSql() : "").append(" END").toString();
        }
        // For example, COUNT with options DISTINCT gives "COUNT(DISTINCT ...)". The alias is never
        // written here.
        return name + "(" + (options == null ? "" : options + " ") + join(arguments) + ")";
    }
}
