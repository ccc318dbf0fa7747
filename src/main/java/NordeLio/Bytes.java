package NordeLio;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte array helpers of the streams and codecs.
 */
public final class Bytes {
    private Bytes() {
    }

    /** length bytes of data from offset, as a new array. */
    public static byte[] slice(byte[] data, int offset, int length) {
        // A range past the end of data is padded with zero bytes rather than rejected.
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    public static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static void copy(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    /** The UTF-8 bytes of s. */
    public static byte[] fromString(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** The value as unsigned big-endian bytes, without the sign byte BigInteger.toByteArray can add. */
    public static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        // For example, 255 gives FF rather than 00 FF; zero stays a single 00 byte.
        return bytes.length > 1 && bytes[0] == 0 ? slice(bytes, 1, bytes.length - 1) : bytes;
    }
}
