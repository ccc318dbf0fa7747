package NordeLio;

/**
 * DELETE FROM table [WHERE condition]. (DeleteStatement is the provider's delete operation.)
 */
public class DeleteFromStatement extends Statement {
    @Override
    public String toSql() {
        // whereSql adds any WHERE part after the table.
        return "DELETE FROM " + table.toSql() + whereSql();
    }
}
