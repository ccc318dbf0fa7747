package NordeLio;

/**
 * Something rows come from: a select, a compound query or a FROM item. Its filters are the
 * conditions that apply to it alone.
 */
public abstract class Relation extends QueryNode {
    /**
     * Starts empty. setFilters swaps in the list itself, so a list held from getFilters is no
     * longer this relation's.
     */
    private NodeList<Expression> filters = new NodeList<Expression>();

    public NodeList<Expression> getFilters() {
        return filters;
    }

    public void setFilters(NodeList<Expression> filters) {
        this.filters = filters;
    }

    /** Hands the relations nested in this one (subqueries, join sides) to the visitor. */
    public abstract void accept(NodeVisitor visitor);
}
