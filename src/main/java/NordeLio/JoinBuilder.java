package NordeLio;

/**
 * Builds join nodes of FROM items.
 */
final class JoinBuilder {
    private JoinBuilder() {
    }

    /**
     * The join of two FROM items with its condition (null for none). A nested side is written in
     * parentheses, as a join on the right of another join must be to keep its meaning.
     */
    static TableReference join(TableReference left, TableReference right, JoinType type, boolean leftNested,
        boolean rightNested, Expression condition) {
        // Every field is copied as given with no check, so a null side or a null condition stays
        // null in the node.
        TableReference j = new TableReference();
        j.left = left;
        j.right = right;
        j.joinType = type;
        j.leftNested = leftNested;
        j.rightNested = rightNested;
        j.condition = condition;
        return j;
    }
}
