/*
 * Rewrites a query tree in place: rewrite(Query) descends from the top SELECT into its columns,
 * WHERE, ORDER BY and FROM items and stores back whatever walk returns for each expression. walk
 * builds new comparison, logical, NOT and binary nodes. For calls and groups it writes the walked
 * arguments back through the list that children() returns. The four protected methods are the
 * hooks a dialect subclass overrides; here they return their input unchanged.
 */
package NordeLio;

import java.util.List;

/**
 * Walks the expressions of a SELECT (select list, WHERE, ORDER BY, join conditions, derived
 * tables) and lets a target dialect rewrite them. A predicate is handed to rewritePredicate
 * before its operands are walked; a call after its arguments, then the dialect's rules apply to
 * every node; a literal goes to rewriteLiteral.
 */
public class QueryTreeRewriter {
    /**
     * A query with no SELECT is left as it is.
     */
    public void rewrite(Query query) throws Exception {
        if (query.getSelect() != null) {
            rewrite(query.getSelect());
        }
    }

    /**
     * Each column and ORDER BY expression is replaced at its own index, so list order is kept; an
     * ORDER BY item is rebuilt with its original sort order because only its expression changes.
     */
    private void rewrite(SelectQuery select) throws Exception {
        NodeList<Expression> columns = select.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            columns.set(i, walk(columns.get(i)));
        }
        // With the empty rule list, a missing WHERE (null) comes back null: no branch matches
        // null, and the alias step checks out before reading it.
        select.where = walk(select.where);
        NodeList<OrderByItem> orderBy = select.getOrderBy();
        for (int i = 0; i < orderBy.size(); i++) {
            orderBy.set(i, new OrderByItem(walk(orderBy.get(i).expression), orderBy.get(i).getSortOrder()));
        }
        for (TableReference t : select.getTables()) {
            rewrite(t);
        }
    }

    /**
     * A derived table is rewritten as a full SELECT. A join (joinType set) has its ON condition
     * walked and both sides descended, so nested joins are reached by recursion.
     */
    private void rewrite(TableReference table) throws Exception {
        if (table.getSubquery() != null) {
            rewrite(table.getSubquery());
        }
        if (table.joinType != null) {
            table.condition = walk(table.condition);
            rewrite(table.left);
            rewrite(table.right);
        }
    }

    /**
     * The predicate hook runs first, so its result is what gets walked. Operands are rebuilt
     * bottom-up, and the call hook sees arguments that are already rewritten. The rules then run
     * in order, each on the previous one's output. Example: for f(1), the literal 1 passes through
     * rewriteLiteral and the rules and is written back, and only then does rewriteFunction receive
     * f.
     */
    private Expression walk(Expression in) throws Exception {
        Expression e = in instanceof Predicate ? rewritePredicate((Predicate) in) : in;
        Expression out = e;
        if (e instanceof Comparison) {
            Comparison c = (Comparison) e;
            out = new Comparison(walk(c.left), c.quantifier, c.operator, walk(c.right), walk(c.escape));
        } else if (e instanceof LogicalExpression) {
            LogicalExpression l = (LogicalExpression) e;
            out = new LogicalExpression(l.getOperator(), walk(l.left), walk(l.right));
        } else if (e instanceof NotPredicate) {
            out = new NotPredicate(walk(((NotPredicate) e).operand));
        } else if (e instanceof BinaryExpression) {
            BinaryExpression b = (BinaryExpression) e;
            out = new BinaryExpression(b.operator, walk(b.left), walk(b.right));
        } else if (e instanceof CallExpression || e instanceof ExpressionGroup) {
            List<Expression> items = e.children();
            for (int i = 0; i < items.size(); i++) {
                items.set(i, walk(items.get(i)));
            }
            out = e instanceof CallExpression ? rewriteFunction((CallExpression) e) : e;
        } else if (e instanceof Literal) {
            out = rewriteLiteral(e);
        }
        for (ExpressionRule rule : rules()) {
            out = rule.matches(out) ? rule.rewrite(out) : out;
        }
        // The result keeps the input's alias unless a hook or rule gave it one, so an aliased
        // column keeps its name after being replaced.
        if (out != null && out.alias == null) {
            out.alias = in.alias;
        }
        return out;
    }

    /** The rules applied to every node after the hooks; none here. */
    protected ExpressionRule[] rules() {
        // A new empty array on each call; a subclass returns its rules here, and they are applied
        // in array order.
        return new ExpressionRule[0];
    }

    protected CallExpression rewriteFunction(CallExpression call) throws Exception {
        return call;
    }

    protected Predicate rewritePredicate(Predicate predicate) throws Exception {
        return predicate;
    }

    protected Expression rewriteLiteral(Expression literal) throws Exception {
        return literal;
    }
}
