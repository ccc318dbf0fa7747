package NordeLio;

/**
 * How rows are written into a target table: in batches (bulkInsert), the insert mode (0 the
 * dialect's default, 1 plain INSERTs, 2 through a temp table merged into the table) and the key
 * columns that a merge matches rows on.
 */
public class WriteOptions {
    public boolean bulkInsert;
    public int insertMode;
    public String[] keyColumns = new String[0];

    public WriteOptions copy() {
        WriteOptions o = new WriteOptions();
        o.bulkInsert = bulkInsert;
        o.insertMode = insertMode;
        o.keyColumns = keyColumns;
        return o;
    }
}
