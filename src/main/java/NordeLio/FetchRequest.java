package NordeLio;

/**
 * A request for the rows of one table, as a RowFetcher serves it.
 */
public interface FetchRequest {
    String getTableName();
}
