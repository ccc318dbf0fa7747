package NordeLio;

import java.util.List;

/**
 * Second step of the query-builder pass: each filtered table of a join becomes a derived table
 * that selects it with its filters, a statement of its own for the table's read.
 */
final class SelectWrapper extends RelationVisitor {
    SelectWrapper(RelationVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(Relation r, QueryContext ctx) throws Exception {
        SelectQuery s = enter(r, ctx);
        if (s != null) {
            for (int i = 0; i < s.getTables().size(); i++) {
                // The item is set back by index because wrap may return a new reference in place
                // of the old one.
                s.getTables().set(i, wrap(s.getTables().get(i)));
            }
        }
    }

    private static TableReference wrap(TableReference t) {
        // A join node keeps its place, and both of its sides are wrapped in turn, so nested joins
        // are followed down to their tables.
        if (t.joinType != null) {
            t.left = wrap(t.left);
            t.right = wrap(t.right);
            return t;
        }
        // A derived table is never wrapped, so a table wrapped once is not wrapped again on a
        // later pass.
        return t.isFiltered() && !t.isDerived() ? new TableReference(null, t) : t;
    }
}
