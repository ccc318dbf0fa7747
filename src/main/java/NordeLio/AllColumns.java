package NordeLio;

/**
 * The * of a select list, or t.* for the columns of one table.
 */
public class AllColumns extends Expression {
    final String qualifier;

    public AllColumns(String qualifier) {
        this.qualifier = qualifier;
    }

    @Override
    public String getQualifier() {
        return qualifier;
    }

    @Override
    public String toSql() {
        // A null qualifier gives the bare *; otherwise the qualifier goes through name() before
        // ".*".
        return qualifier == null ? "*" : name(qualifier) + ".*";
    }
}
