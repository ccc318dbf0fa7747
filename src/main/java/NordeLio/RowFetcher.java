/*
 * Fetches a stream of result rows for a request within a task context.
 */
package NordeLio;

public interface RowFetcher {

  ResultStream<ResultRow> fetch(FetchRequest req, TaskBase context)
      throws Exception;
}
