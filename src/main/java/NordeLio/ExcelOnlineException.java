package NordeLio;

/**
 * Unchecked error of the cell value conversions; its code (202: a date in an unknown format)
 * leads the message.
 */
public class ExcelOnlineException extends RuntimeException {
    public ExcelOnlineException(int code, String message) {
        // For example, code 202 with "Bad date" gives the message "[202] Bad date".
        super("[" + code + "] " + message);
    }
}
