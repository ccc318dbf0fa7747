/*
 * Stores field values already encoded as bytes, with static helpers that encode Java values into a
 * Value and decode them back, falling back to a default for a missing field. A field does not
 * record how it was encoded, so it must be read with the helper that matches the one that wrote
 * it: fromLong with toLong, fromFixedLong with toFixedLong.
 */
package NordeLio;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A record of encoded fields kept by index, with an object id and flags. Text is UTF-8, numbers
 * are big-endian two's complement (as short as they can be, or eight bytes for fixed longs) and a
 * boolean is one byte.
 */
abstract class RecordBase {
    /** An encoded field value. */
    static class Value {
        final byte[] bytes;

        Value(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    static class PayloadValue extends Value {
        PayloadValue(byte[] bytes) {
            super(bytes);
        }
    }

    static class ExtraValue extends Value {
        ExtraValue(byte[] bytes) {
            super(bytes);
        }
    }

    /**
     * Keyed by index. Setting an index again replaces its value, and hasField tells an unset index
     * apart from a stored one, since getField returns null for an unset index.
     */
    private final Map<Integer, Value> fields = new HashMap<>();
    private Value objectId;
    private int flags;

    protected void setObjectId(Value id) {
        objectId = id;
    }

    protected void setFlags(int flags) {
        this.flags = flags;
    }

    protected Value getField(int index) {
        return fields.get(index);
    }

    protected boolean hasField(int index) {
        return fields.containsKey(index);
    }

    protected void setField(Value value, int index) {
        fields.put(index, value);
    }

    protected static Value fromString(String s) {
        return new Value(s.getBytes(StandardCharsets.UTF_8));
    }

    protected static Value fromLong(long n) {
        // Shortest two's complement form: 1 gives the single byte 01, 128 gives 00 80, and -1
        // gives FF.
        return new Value(BigInteger.valueOf(n).toByteArray());
    }

    protected static Value fromFixedLong(long n) {
        // Always eight bytes. toFixedLong reads eight bytes, so it cannot read a shorter fromLong
        // value.
        return new Value(ByteBuffer.allocate(8).putLong(n).array());
    }

    protected static Value fromBoolean(boolean b) {
        // true is stored as 01 and false as 00; toBoolean treats any nonzero first byte as true.
        return new Value(new byte[] {(byte) (b ? 1 : 0)});
    }

    protected static Value fromInt(int n) {
        return fromLong(n);
    }

    protected static String toText(Value v, String dflt) {
        return v == null ? dflt : new String(v.bytes, StandardCharsets.UTF_8);
    }

    protected static long toLong(Value v, long dflt) {
        // longValue keeps the low 64 bits, so bytes from fromLong read back as the same number.
        return v == null ? dflt : new BigInteger(v.bytes).longValue();
    }

    protected static boolean toBoolean(Value v, boolean dflt) {
        return v == null ? dflt : v.bytes[0] != 0;
    }

    /**
     * A missing field reads as 0. The cast keeps the low 32 bits, so a value written by fromInt
     * reads back as the same number.
     */
    protected static int toInt(Value v) {
        return (int) toLong(v, 0);
    }

    protected static long toFixedLong(Value v, long dflt) {
        return v == null ? dflt : ByteBuffer.wrap(v.bytes).getLong();
    }
}
