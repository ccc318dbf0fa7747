package NordeLio;

import java.util.List;

/**
 * A rewrite of one rule on a statement node. errors is the list that collects the errors of
 * the visitors the rewriter runs.
 */
public abstract class QueryRewriter {
    protected final RewriteRule rule;
    protected final QueryContext context;
    protected final List<Exception> errors;

    protected QueryRewriter(RewriteRule rule, QueryContext context, List<Exception> pendingErrors) {
        this.rule = rule;
        this.context = context;
        // The caller's list is kept, not copied, so errors added here are visible to the caller.
        this.errors = pendingErrors;
    }

    protected abstract boolean accepts(QueryNode node);

    protected abstract void rewrite(QueryNode node);

    /** Whether the node is a select, the node the rewriters work on. */
    protected boolean matchesNode(QueryNode node) {
        return node instanceof SelectQuery;
    }

    /** Rewrites the node when this rewriter accepts it. */
    public void apply(QueryNode node) {
        // rewrite runs only when accepts returns true; matchesNode is not consulted here.
        if (accepts(node)) {
            rewrite(node);
        }
    }
}
