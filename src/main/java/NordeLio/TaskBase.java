package NordeLio;

/**
 * A task run on a connection: doInit, then the initial result, then its transformation.
 */
public abstract class TaskBase {
    protected ExcelConnection connection;
    protected Object context;

    public QueryResult run(ExcelConnection connection, Object context) throws Exception {
        this.connection = connection;
        this.context = context;
        doInit();
        return transformResult(createInitialResult());
    }

    protected abstract void doInit() throws Exception;

    protected abstract QueryResult transformResult(QueryResult result) throws Exception;

    protected abstract QueryResult createInitialResult() throws Exception;
}
