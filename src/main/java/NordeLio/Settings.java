package NordeLio;

/**
 * The settings of a connection that its setup tasks read.
 */
public class Settings {
    private final ExcelConnection connection;

    Settings(ExcelConnection connection) {
        this.connection = connection;
    }

    /** The licence key set on the connection (the License property), or null. */
    public String getLicense() {
        return connection.getProperty("License");
    }
}
