package NordeLio;

/**
 * UPDATE table SET column = value, ... [WHERE condition].
 */
public class UpdateStatement extends Statement {
    @Override
    public String toSql() {
        return "UPDATE " + table.toSql() + " SET " + join(columns) + whereSql();
    }
}
