package NordeLio;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A SQL scalar function (LEN, MASK, ...): its name, the JDBC type code of its result and how many
 * arguments it takes. evaluate gets the argument values already evaluated; null is SQL NULL.
 */
public abstract class ScalarFunction {
    protected static final ValueConverter converter = new ValueConverter();
    /**
     * Filled once by the static block and only read after that. Keys are each function's own name,
     * so forName finds only names that are all upper case.
     */
    private static final Map<String, ScalarFunction> REGISTRY = new HashMap<String, ScalarFunction>();

    static {
        for (ScalarFunction f : new ScalarFunction[] {new EndOfMonthFunction(), new HexFunction(), new LenFunction(),
            new Log10Function(), new LogFunction(), new LowerFunction(), new MaskFunction(), new RadiansFunction(),
            new RightFunction(), new RoundFunction(), new RtrimFunction(), new SecondFunction(), new SignFunction(),
            new SinFunction(), new SubstringFunction(), new ToDaysFunction(), new UpperFunction(),
            new XmlEscapeFunction(), new YearFunction()}) {
            // A later function with the same name replaces an earlier one.
            REGISTRY.put(f.name, f);
        }
    }

    private final String name;
    private final int returnType;
    private final int minArgs;
    private final int maxArgs;

    protected ScalarFunction(String name, int returnType, int minArgs, int maxArgs) {
        this.name = name;
        this.returnType = returnType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    /** The function of that name (any case), or null when there is none. */
    public static ScalarFunction forName(String name) {
        // Locale.ROOT keeps the case folding independent of the default locale; in Turkish, for
        // example, i would otherwise become a dotted capital.
        return name == null ? null : REGISTRY.get(name.toUpperCase(Locale.ROOT));
    }

    public String getName() {
        return name;
    }

    /** The java.sql.Types code of the result. */
    public int getReturnType() {
        return returnType;
    }

    public abstract Object evaluate(EvalContext ctx, Object[] args) throws Exception;

    /** Throws when the number of arguments is outside what the function takes. */
    protected void checkArguments(Object[] args) throws ContextException {
        // A null argument array counts as zero arguments.
        int n = args == null ? 0 : args.length;
        if (n < minArgs || n > maxArgs) {
            // The maximum is passed even to the fixed-count message, which does not use it.
            throw ErrorFactory.create("Function", minArgs == maxArgs ? "The function {0} takes {1} argument(s)."
                : "The function {0} takes from {1} to {2} arguments.", name, minArgs, maxArgs);
        }
    }

    protected boolean isNull(Object value) {
        return value == null;
    }

    protected Object toValue(double value) {
        return Double.valueOf(value);
    }
}
