/*
 * Narrows derived tables that select bare * to only the columns the outer query uses. visit first
 * gathers every column reference from the select list, WHERE, ORDER BY and all join conditions.
 * Any unqualified reference stops the pass. Otherwise each leaf derived table selecting a lone
 * unqualified * is handed to narrow with its alias.
 */
package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step of the query-builder pass: a derived table that selects * of one table is narrowed to
 * the columns the outer select names through its alias. It stays * when the outer select uses *
 * or a column without a qualifier.
 */
final class QueryBuilderVisitor extends RelationVisitor {
    QueryBuilderVisitor(RelationVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(Relation r, QueryContext ctx) throws Exception {
        SelectQuery s = enter(r, ctx);
        if (s == null) {
            return;
        }
        List<Expression> used = new ArrayList<Expression>();
        for (Expression c : s.getColumns()) {
            used.addAll(ColumnRef.columnsOf(c));
        }
        used.addAll(ColumnRef.columnsOf(s.where));
        for (OrderByItem o : s.getOrderBy()) {
            used.addAll(ColumnRef.columnsOf(o.expression));
        }
        // Columns named only in an ON clause must survive narrowing, so join conditions count as
        // uses too.
        for (TableReference t : s.getTables()) {
            conditions(t, used);
        }
        // An unqualified column could come from any derived table, so no table can be narrowed
        // safely.
        for (Expression c : used) {
            if (c.getQualifier() == null) {
                return;
            }
        }
        for (TableReference t : s.leaves()) {
            SelectQuery inner = t.getSubquery();
            if (inner != null && inner.getColumns().size() == 1 && inner.getColumns().get(0) instanceof AllColumns
                && inner.getColumns().get(0).getQualifier() == null) {
                narrow(inner, t.alias, used);
            }
        }
    }

    /**
     * Recurses through nested joins; a plain table (no join type) adds nothing.
     */
    private static void conditions(TableReference t, List<Expression> used) {
        if (t.joinType != null) {
            used.addAll(ColumnRef.columnsOf(t.condition));
            conditions(t.left, used);
            conditions(t.right, used);
        }
    }

    private static void narrow(SelectQuery inner, String alias, List<Expression> used) {
        NodeList<Expression> columns = new NodeList<Expression>();
        List<String> names = new ArrayList<String>();
        // For alias d, uses d.a, x.c, d.b, d.a give the list a, b in first-use order.
        for (Expression c : used) {
            if (Strings.equalsIgnoreCase(c.getQualifier(), alias)) {
                // alias.* needs every column, so the inner select keeps *.
                if (c instanceof AllColumns) {
                    return;
                }
                if (!Strings.contains(names.toArray(new String[0]), c.getName())) {
                    names.add(c.getName());
                    columns.add(new ColumnRef(c.getName()));
                }
            }
        }
        // When the alias is never named, the inner select keeps * rather than an empty list.
        if (!columns.isEmpty()) {
            inner.setColumns(columns);
        }
    }
}
