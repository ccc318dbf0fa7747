package NordeLio;

import java.util.function.Supplier;

/**
 * Renders statement nodes as SQL text for a target database: names are quoted by the dialect's
 * quoter, column types named by its type mapper, and named FROM tables named through a
 * TableTypeFilter. While it renders, the nodes' toSql reads these from the generator at work.
 */
public class SqlGenerator {
    /**
     * The generator rendering on this thread, which the nodes' toSql reads through the static
     * accessors below.
     */
    private static final ThreadLocal<SqlGenerator> CURRENT = new ThreadLocal<SqlGenerator>();
    private final TypeMapper typeMapper;
    private final TableNameMapper tableNames = new TableTypeFilter(false);
    private NameQuoter quoter;

    private SqlGenerator(TypeMapper typeMapper) {
        this.typeMapper = typeMapper;
    }

    public static SqlGenerator create() {
        return create(new TypeMapper());
    }

    public static SqlGenerator create(TypeMapper typeMapper) {
        return new SqlGenerator(typeMapper);
    }

    /** The generator of a dialect by its name (SqlDialect.forName), e.g. "Sqlite". */
    public static SqlGenerator forDialect(String name) {
        return SqlDialect.forName(name).generator();
    }

    public void setNameQuoter(NameQuoter quoter) {
        this.quoter = quoter;
    }

    public void setFlavor(SqlFlavor flavor) {
        // Embedded double quotes are doubled, so a"b becomes "a""b".
        quoter = name -> "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** The node as text; "" for none. */
    public String generate(QueryNode node) {
        return node == null ? "" : render(node::toSql);
    }

    /** A select list with its aliases. */
    public String generateColumns(NodeList<Expression> columns) {
        return render(() -> SelectQuery.selectList(columns));
    }

    private String render(Supplier<String> text) {
        // The outer generator is saved and put back in finally, so a nested render on the same
        // thread restores it, even on an exception.
        SqlGenerator outer = CURRENT.get();
        CURRENT.set(this);
        try {
            return text.get();
        } finally {
            CURRENT.set(outer);
        }
    }

    static NameQuoter quoter() {
        SqlGenerator g = CURRENT.get();
        // With no generator rendering, nodes get no quoter.
        return g == null ? null : g.quoter;
    }

    static TableReference mapName(TableReference table, TableType type) {
        SqlGenerator g = CURRENT.get();
        // Outside a render, the table name is left unchanged.
        return g == null ? table : g.tableNames.mapName(table, type);
    }

    static String typeName(TableColumn column) {
        SqlGenerator g = CURRENT.get();
        // Outside a render, the default TypeMapper names the type.
        return (g == null ? new TypeMapper() : g.typeMapper).typeName(column);
    }
}
