package NordeLio;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * The value of a literal: a JDBC type code, the Java value and the text it was written as. A
 * DATETIME literal keeps its text as the value (type TIMESTAMP); evaluation reads it as a date.
 */
public class LiteralValue {
    private final int sqlType;
    final Object value;
    private final String text;

    public LiteralValue(int sqlType, Object value, String text) {
        this.sqlType = sqlType;
        this.value = value;
        this.text = text;
    }

    /** The value of a literal of the given kind written as text. */
    static LiteralValue parse(ValueType kind, String text) {
        switch (kind) {
            case NUMBER:
                try {
                    // A whole number that fits 32 bits is INTEGER, 42 for one; 3000000000 is
                    // BIGINT.
                    long n = Long.parseLong(text);
                    return n == (int) n ? new LiteralValue(Types.INTEGER, (int) n, text) : new LiteralValue(Types.BIGINT, n, text);
                } catch (NumberFormatException e) {
                    // Text with a point or exponent, or past the long range, becomes DOUBLE;
                    // 99999999999999999999 loses digits here, and text that is no number throws.
                    return new LiteralValue(Types.DOUBLE, Double.valueOf(text), text);
                }
            case BOOLEAN:
                // Text that is no boolean reads as false.
                return new LiteralValue(Types.BOOLEAN, Strings.toBoolean(text, false), text);
            case DATETIME:
                // The value stays text; it is read as a date only when evaluated.
                return new LiteralValue(Types.TIMESTAMP, text, text);
            case NULL:
                // Text stays null, so toText gives the caller's default.
                return new LiteralValue(Types.NULL, null, null);
            default:
                return new LiteralValue(Types.VARCHAR, text, text);
        }
    }

    /** The value of a bound parameter, with the type code of its Java class. */
    static LiteralValue of(Object v) {
        // Float counts as DOUBLE; any other class is OTHER, which getKind reads as STRING.
        int type = v == null ? Types.NULL : v instanceof String ? Types.VARCHAR : v instanceof Integer ? Types.INTEGER
            : v instanceof Long ? Types.BIGINT : v instanceof Double || v instanceof Float ? Types.DOUBLE
            : v instanceof BigDecimal ? Types.DECIMAL : v instanceof Boolean ? Types.BOOLEAN
            : v instanceof DateTimeValue || v instanceof java.util.Date ? Types.TIMESTAMP : Types.OTHER;
        // No text is kept, so toText converts the value.
        return new LiteralValue(type, v, null);
    }

    public int getSqlType() {
        return sqlType;
    }

    public ValueType getKind() {
        switch (sqlType) {
            case Types.NULL: return ValueType.NULL;
            case Types.BOOLEAN: case Types.BIT: return ValueType.BOOLEAN;
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP: return ValueType.DATETIME;
            case Types.VARCHAR: case Types.CHAR: case Types.OTHER: return ValueType.STRING;
            // Every other code, BIGINT, DECIMAL and DOUBLE among them, counts as NUMBER and is
            // written bare.
            default: return ValueType.NUMBER;
        }
    }

    public Boolean toBoolean(boolean dflt) {
        return value instanceof Boolean ? (Boolean) value : Strings.toBoolean(toText(null), dflt);
    }

    /** The text as written, else the value as text, else dflt. */
    public String toText(String dflt) {
        // The written text wins, so a literal written 1.50 stays "1.50" rather than 1.5.
        return text != null ? text : value == null ? dflt : ScalarFunction.converter.asString(value, dflt);
    }

    public int toInt(int dflt) {
        return ScalarFunction.converter.asInt(value, dflt);
    }

    String toSql() {
        switch (getKind()) {
            case NULL: return "NULL";
            case BOOLEAN: return toBoolean(false) ? "TRUE" : "FALSE";
            case NUMBER: return toText("");
            // Quotes inside are doubled: it's is written 'it''s'.
            default: return "'" + toText("").replace("'", "''") + "'";
        }
    }
}
