package NordeLio;

/**
 * An error with a numeric code thrown where no checked exception may be (value formatting).
 */
public class ExcelOnlineException extends RuntimeException {
    private final int code;

    public ExcelOnlineException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
