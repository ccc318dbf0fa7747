package NordeLio;

/**
 * A constant of a statement, or a parameter (? or @name) whose value is bound later.
 */
public class Literal extends Expression {
    /** The placeholder as written, for a parameter; null for a constant. */
    final String parameter;
    private LiteralValue value;

    public Literal(ValueType kind, String text) {
        this(null, LiteralValue.parse(kind, text));
    }

    public Literal(LiteralValue value) {
        this(null, value);
    }

    /** A parameter placeholder, ? or @name. */
    public Literal(String parameter) {
        this(parameter, null);
    }

    private Literal(String parameter, LiteralValue value) {
        this.parameter = parameter;
        this.value = value;
    }

    public boolean isConstant() {
        // A parameter is never constant, even once bound; a NULL literal is constant.
        return parameter == null;
    }

    public boolean isNull() {
        // An unbound parameter counts as null.
        return value == null || value.value == null;
    }

    /** The constant, or the value bound to the parameter (null while unbound). */
    @Override
    public LiteralValue getValue() {
        return value;
    }

    void bind(Object v) {
        // The type comes from the Java class of v; the placeholder stays, so toSql still writes
        // it.
        value = LiteralValue.of(v);
    }

    @Override
    public String toSql() {
        // A parameter is written as its placeholder even when bound, never as its value.
        return parameter != null ? parameter : value.toSql();
    }
}
