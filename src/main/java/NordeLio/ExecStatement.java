package NordeLio;

/**
 * EXEC (or CALL) of a stored procedure: the table names the procedure, and the columns are its
 * arguments, named (@Name = value) or positional (no name).
 */
public class ExecStatement extends Statement {
    @Override
    public String toSql() {
        StringBuilder sb = new StringBuilder("EXEC ").append(table.toSql());
        for (int i = 0; i < columns.size(); i++) {
            ColumnRef a = columns.get(i);
            // For example, "EXEC proc @A = 1, 2". The first argument follows a space and the rest
            // follow commas; an argument without a name is written by position.
            sb.append(i == 0 ? " " : ", ").append(a.name == null ? "" : "@" + a.name + " = ").append(a.value.toSql());
        }
        return sb.toString();
    }
}
