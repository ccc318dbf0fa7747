package NordeLio;

import java.util.List;

/**
 * Runs before the implicit-join flattener: marks the FROM items of each select, and of the
 * selects nested in it, as resolved.
 */
final class TableReferenceResolver extends RelationVisitor {
    TableReferenceResolver(RelationVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(Relation r, QueryContext ctx) throws Exception {
        SelectQuery s = enter(r, ctx);
        if (s != null) {
            for (TableReference t : s.leaves()) {
                t.resolved = true;
            }
        }
    }
}
