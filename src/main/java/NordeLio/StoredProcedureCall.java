package NordeLio;

import java.util.List;

/**
 * EXEC of a procedure script (NAME.RSB): a named argument is the input of its name, a positional
 * one the procedure's declared input at its place; the procedure's outputs come back as rows.
 */
public class StoredProcedureCall implements ProcedureCall {
    private final ExcelConnection connection;
    private QueryRequest request;

    public StoredProcedureCall(ConnectionContext connection) {
        // The cast throws ClassCastException for any context that is not an ExcelConnection.
        this.connection = (ExcelConnection) connection;
    }

    @Override
    public void setRequest(QueryRequest request) {
        this.request = request;
    }

    /** Outputs come back as rows, so nothing is written to the sink. */
    @Override
    public void setSink(ParameterList sink) {
    }

    @Override
    public QueryResult execute(int timeout) throws Exception {
        String procedure = request.getQuery().getTableName();
        List<String> declared = ScriptEngine.forName(procedure + ".RSB").getNames("input");
        NodeList<Expression> args = request.getQuery().getColumns();
        ExcelRowData inputs = new ExcelRowData();
        for (int i = 0; i < args.size(); i++) {
            String name = args.get(i).getName();
            // Only a positional argument needs a declared input at its place; a named one may come
            // after all declared inputs. With inputs (a, b), a third positional argument throws.
            if (name == null && i >= declared.size()) {
                throw ErrorFactory.create("SQL", "The procedure [{0}] takes {1} arguments.", procedure, declared.size());
            }
            // A positional argument takes the declared name at its index, so the order of the
            // script's inputs decides which input each value fills.
            inputs.set(name != null ? name : declared.get(i), QueryCommand.text(args.get(i)));
        }
        return ScriptEngine.callProcedure(connection, procedure, inputs);
    }
}
