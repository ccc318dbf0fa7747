package NordeLio;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * Converts the values SQL functions and comparisons work on. A null or unconvertible value gives
 * the fallback.
 */
public class ValueConverter {
    /** The value as text; a double is written plainly (0.00001, not 1.0E-5). */
    public String asString(Object value, String dflt) {
        if (value == null) {
            return dflt;
        }
        if (value instanceof Double || value instanceof Float) {
            BigDecimal n = number(value);
            return n == null ? value.toString() : Strings.fromDecimal(n);
        }
        return value.toString();
    }

    public int asInt(Object value, int dflt) {
        BigDecimal n = number(value);
        return n == null ? dflt : n.intValue();
    }

    public long asLong(Object value, long dflt) {
        BigDecimal n = number(value);
        return n == null ? dflt : n.longValue();
    }

    public double toDouble(Object value, double dflt) {
        BigDecimal n = number(value);
        return n == null ? dflt : n.doubleValue();
    }

    /** The value as a date and time of its own, which the caller may change. */
    public DateTimeValue toDate(Object value, DateTimeValue dflt) {
        if (value instanceof DateTimeValue) {
            return ((DateTimeValue) value).copy();
        }
        if (value instanceof java.util.Date) {
            LocalDateTime t = new java.sql.Timestamp(((java.util.Date) value).getTime()).toLocalDateTime();
            return new DateTimeValue(t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond());
        }
        if (value instanceof String) {
            try {
                return DateTimeValue.parse((String) value);
            } catch (ContextException e) {
                return dflt;
            }
        }
        return dflt;
    }

    /** The value as a number (a boolean is 1 or 0); null when it is none. */
    BigDecimal number(Object value) {
        try {
            if (value instanceof BigDecimal) {
                return (BigDecimal) value;
            }
            if (value instanceof Double || value instanceof Float) {
                return BigDecimal.valueOf(((Number) value).doubleValue());
            }
            if (value instanceof Number) {
                return BigDecimal.valueOf(((Number) value).longValue());
            }
            if (value instanceof Boolean) {
                return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            return value instanceof String ? new BigDecimal(((String) value).trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
