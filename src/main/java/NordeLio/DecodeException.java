package NordeLio;

/**
 * Unchecked error of the decoders, encoders and streams, with a numeric code (222 type validation,
 * 280 EC key data, 1099 EDI delimiter, 135 would block).
 */
public class DecodeException extends RuntimeException {
    private final int code;

    public DecodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DecodeException(String message) {
        this(0, message);
    }

    public DecodeException(Throwable cause) {
        // A null cause gives a null message, and the code is 0, as with the message-only form.
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = 0;
    }

    /** The error code. */
    public int getCode() {
        return code;
    }
}
