package NordeLio;

import java.util.List;

/**
 * First step of the query-builder pass. In a select over tables joined without outer joins, each
 * WHERE condition whose columns all name one table becomes a filter of that table too (the WHERE
 * keeps it), so that the table's own read can apply it.
 */
final class TableSelectStatement extends RelationVisitor {
    TableSelectStatement(RelationVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(Relation r, QueryContext ctx) throws Exception {
        SelectQuery s = enter(r, ctx);
        if (s == null) {
            return;
        }
        for (TableReference t : s.getTables()) {
            if (t.hasOuterJoin()) {
                return;
            }
        }
        List<TableReference> items = s.leaves();
        for (Expression condition : s.getFilters()) {
            TableReference table = items.size() > 1 ? tableOf(condition, items) : null;
            if (table != null && !table.isDerived()) {
                table.getFilters().add(condition);
            }
        }
    }

    /** The one table whose columns the condition names, by qualifier; null for none or several. */
    private static TableReference tableOf(Expression condition, List<TableReference> items) {
        TableReference found = null;
        for (Expression c : ColumnRef.columnsOf(condition)) {
            TableReference t = null;
            for (TableReference item : items) {
                if (Strings.equalsIgnoreCase(item.label(), c.getQualifier()) && c.getQualifier() != null) {
                    t = item;
                }
            }
            if (t == null || (found != null && found != t)) {
                return null;
            }
            found = t;
        }
        return found;
    }
}
