package NordeLio;

/**
 * Tests on the FROM items of a select.
 */
final class JoinChecks {
    private JoinChecks() {
    }

    /** Whether the select lists several FROM items, which the join rewriters fold into one join. */
    static boolean isFlattenable(SelectQuery select) {
        // An empty FROM list gives false too, the same as a single item.
        return select.getTables().size() > 1;
    }
}
