package NordeLio;

import java.util.List;

/**
 * A FROM item: a named table ([server.][catalog.][schema.]name), a derived table (a subquery with
 * an alias) or a join of two FROM items with its condition. Its filters are conditions on this
 * item alone; resolved is set once the rewrite pass has checked it.
 */
public class TableReference extends Relation {
    private String server;
    private String catalog;
    private String schema;
    private String name;
    String alias;
    private SelectQuery subquery;
    TableReference left;
    TableReference right;
    JoinType joinType;
    Expression condition;
    boolean leftNested;
    boolean rightNested;
    boolean resolved;

    TableReference() {
    }

    public TableReference(String name) {
        this(null, null, null, name);
    }

    public TableReference(String catalog, String schema, String name) {
        this(null, catalog, schema, name);
    }

    public TableReference(String server, String catalog, String schema, String name) {
        this.server = server;
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    /** A named table with an alias. */
    static TableReference withAlias(String name, String alias) {
        TableReference t = new TableReference(name);
        t.alias = alias;
        return t;
    }

    public TableReference(SelectQuery subquery, String alias) {
        this.subquery = subquery;
        this.alias = alias;
    }

    /**
     * Wraps a FROM item in a derived table that selects all of it, its filters becoming the WHERE
     * of that select, so that they stay with it when it is joined. The alias defaults to the
     * item's own.
     */
    public TableReference(String alias, TableReference inner) {
        SelectQuery s = new SelectQuery();
        s.getColumns().add(new AllColumns(null));
        s.getTables().add(inner);
        s.setFilters(inner.getFilters());
        inner.setFilters(new NodeList<Expression>());
        this.subquery = s;
        this.alias = alias != null ? alias : inner.label();
    }

    public String getServer() {
        return server;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public SelectQuery getSubquery() {
        return subquery;
    }

    /** The name parts that are set, joined by dots as they are. */
    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {server, catalog, schema, name}) {
            if (part != null) {
                sb.append(sb.length() == 0 ? "" : ".").append(part);
            }
        }
        return sb.toString();
    }

    /** Gives the parts its catalog and schema. */
    void fillNameParts(TableNameParts parts) {
        parts.catalog = catalog;
        parts.schema = schema;
    }

    public boolean isDerived() {
        return subquery != null;
    }

    public boolean isResolved() {
        return resolved;
    }

    /** Whether this names a virtual table of the engine (PassthroughQueryExecutor's keywords). */
    public boolean isVirtual() {
        return name != null && schema == null && Strings.contains(PassthroughQueryExecutor.PASSTHROUGH_KEYWORDS, name);
    }

    public boolean isFiltered() {
        return !getFilters().isEmpty();
    }

    /** The name by which columns are qualified: the alias, else the table name. */
    String label() {
        return alias != null ? alias : name;
    }

    /** Adds the FROM items this one joins (itself when it is no join), in order. */
    void leaves(List<TableReference> out) {
        if (joinType == null) {
            out.add(this);
        } else {
            left.leaves(out);
            right.leaves(out);
        }
    }

    /** Whether this is an outer join or has one within it. */
    boolean hasOuterJoin() {
        return joinType != null && (joinType == JoinType.LEFT || joinType == JoinType.RIGHT || joinType == JoinType.FULL
            || left.hasOuterJoin() || right.hasOuterJoin());
    }

    @Override
    public void accept(NodeVisitor visitor) {
        if (subquery != null) {
            visitor.visit(subquery);
        }
        if (joinType != null) {
            left.accept(visitor);
            right.accept(visitor);
        }
    }

    @Override
    public String toSql() {
        return toSql(TableType.SimpleTable);
    }

    /** Renders the item; a named table is named as the generator at work maps it for its type. */
    String toSql(TableType tableType) {
        if (joinType != null) {
            String type = joinType == JoinType.COMMA ? "CROSS" : joinType.name();
            return side(left, leftNested) + " " + type + " JOIN " + side(right, rightNested)
                + (condition == null ? "" : " ON " + condition.toSql());
        }
        String as = alias == null ? "" : " AS " + name(alias);
        if (subquery != null) {
            return "(" + subquery.toSql() + ")" + as;
        }
        TableReference n = SqlGenerator.mapName(this, tableType);
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {n.server, n.catalog, n.schema}) {
            if (part != null) {
                sb.append(name(part)).append('.');
            }
        }
        return sb.append(name(n.name)).append(as).toString();
    }

    private static String side(TableReference t, boolean nested) {
        return nested ? "(" + t.toSql(TableType.NestedJoin) + ")" : t.toSql(TableType.JoinPart);
    }
}
