package NordeLio;

/**
 * The column names of the rows a statement reads from (an INSERT ... SELECT source).
 */
public class ResultHeader {
    /**
     * Held as given and public, so holders can replace or change the names.
     */
    public String[] columnNames;

    public ResultHeader(String[] columnNames) {
        this.columnNames = columnNames;
    }
}
