package NordeLio;

/**
 * A value bound to a statement parameter: its name (with or without the leading @; ? for a
 * positional one), its java.sql.Types type and the value.
 */
public class QueryParameter {
    /**
     * All fields are final; the name is kept exactly as given.
     */
    final String name;
    final int sqlType;
    final Object value;

    public QueryParameter(String name, int sqlType, Object value) {
        this.name = name;
        this.sqlType = sqlType;
        this.value = value;
    }
}
