package NordeLio;

import java.util.Arrays;

/**
 * A growable byte buffer: bytes are appended at the end and taken from the front. It also holds
 * one side of a name=value setting as text.
 */
class CipherParam {
    /**
     * The buffer starts at 256 bytes and at least doubles each time it fills.
     */
    private byte[] data = new byte[256];
    private int length;

    public void append(byte b) {
        ensure(1);
        data[length++] = b;
    }

    /** Appends the first count bytes of bytes. */
    public void append(byte[] bytes, int count) {
        ensure(count);
        // count may be less than bytes.length; only that prefix is copied.
        System.arraycopy(bytes, 0, data, length, count);
        length += count;
    }

    public void append(byte[] bytes) {
        append(bytes, bytes.length);
    }

    public int length() {
        return length;
    }

    public int size() {
        return length;
    }

    public void clear() {
        length = 0;
    }

    /** The backing array: only its first length() bytes are data. */
    public byte[] getBytes() {
        // The array is replaced when the buffer grows, so it must not be held across appends.
        return data;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, length);
    }

    /** Drops the first count bytes. */
    public void consume(int count) {
        remove(0, count);
    }

    public void remove(int start, int count) {
        // Later bytes shift down. start + count must not exceed length().
        System.arraycopy(data, start + count, data, start, length - start - count);
        length -= count;
    }

    private void ensure(int more) {
        if (length + more > data.length) {
            // Growing to at least length + more covers an append larger than double the current
            // size.
            data = Arrays.copyOf(data, Math.max(2 * data.length, length + more));
        }
    }

    /** Holds text, trimmed, in place of the bytes. */
    public void assign(String text) {
        clear();
        // The text replaces all bytes held; a null text throws.
        append(Bytes.fromString(text.trim()));
    }

    /** True when the text held is name, ignoring case. */
    public boolean matches(String name) {
        return toString().equalsIgnoreCase(name);
    }

    /** The text held as a number; text that is not one throws NumberFormatException. */
    public int intValue() {
        return Strings.parseInt(toString());
    }

    @Override
    public String toString() {
        // Only the first length bytes are decoded as UTF-8.
        return new String(data, 0, length, java.nio.charset.StandardCharsets.UTF_8);
    }
}
