package NordeLio;

import java.util.List;

/**
 * Hands the relations nested in a relation (derived tables, join sides) back to the visitor that
 * walks it; an error of a nested visit is collected.
 */
public class NodeVisitor {
    private final RelationVisitor owner;
    private final List<Exception> errors;
    private final QueryContext ctx;

    public NodeVisitor(RelationVisitor owner, List<Exception> errors, QueryContext ctx) {
        this.owner = owner;
        this.errors = errors;
        this.ctx = ctx;
    }

    /**
     * An exception from the owner's visit goes into the shared list instead of propagating, so the
     * caller's walk goes on. Whoever holds the list must check it.
     */
    void visit(Relation r) {
        try {
            owner.visit(r, ctx);
        } catch (Exception e) {
            errors.add(e);
        }
    }
}
