package NordeLio;

import java.util.List;

/**
 * A pass over the relations of a statement. Visitors are chained: the parent runs on a select
 * before its child. Errors are collected in the error list rather than thrown.
 */
public abstract class RelationVisitor {
    private final RelationVisitor parent;
    protected final List<Exception> errors;

    protected RelationVisitor(RelationVisitor parent, List<Exception> errors) {
        this.parent = parent;
        this.errors = errors;
    }

    public abstract void visit(Relation r, QueryContext ctx) throws Exception;

    /** Runs the parent visitor, then this one, on the select. */
    public void run(SelectQuery select, QueryContext ctx) {
        // The chain recurses to its root first, so the oldest ancestor visits first and this
        // visitor last.
        if (parent != null) {
            parent.run(select, ctx);
        }
        // A failing visitor is recorded in the shared list, and the visitors after it in the chain
        // still run.
        try {
            visit(select, ctx);
        } catch (Exception e) {
            errors.add(e);
        }
    }

    /**
     * Visits the sides of a compound query, or the relations nested in a select; returns the
     * select, or null when r is none.
     */
    protected SelectQuery enter(Relation r, QueryContext ctx) throws Exception {
        // Both sides are visited, left first. A compound query then returns null, since it is not
        // a select.
        if (r instanceof CompoundQuery) {
            visit(((CompoundQuery) r).getLeft(), ctx);
            visit(((CompoundQuery) r).getRight(), ctx);
        }
        if (!(r instanceof SelectQuery)) {
            return null;
        }
        // The node visitor shares this visitor's error list and context.
        r.accept(new NodeVisitor(this, errors, ctx));
        return (SelectQuery) r;
    }
}
