package NordeLio;

/**
 * A call of a stored procedure: the request names it and its arguments.
 */
public interface ProcedureCall {
    void setRequest(QueryRequest request);

    void setSink(ParameterList sink);

    /**
     * Any failure of the call reaches the caller as thrown.
     */
    QueryResult execute(int timeout) throws Exception;
}
