package NordeLio;

import java.sql.SQLException;

/**
 * A value the target database cannot store in its column type (e.g. a date outside its range).
 */
public class ValueRangeException extends SQLException {
    private static final long serialVersionUID = 1L;

    public ValueRangeException(String message) {
        super(message);
    }
}
