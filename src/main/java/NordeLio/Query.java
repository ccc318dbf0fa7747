package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed SQL statement: its text, its node (SelectQuery, InsertStatement, UpdateStatement,
 * DeleteFromStatement, ExecStatement or DropColumnRule; none for a statement kept as written) and
 * its parameters (? and @name) in the order they are written.
 */
public class Query {
    private final String sql;
    private final QueryNode statement;
    private final StatementType type;
    final List<Literal> parameters;
    private SelectQuery source;

    Query(String sql, QueryNode statement, StatementType type, List<Literal> parameters) {
        this.sql = sql;
        this.statement = statement;
        this.type = type;
        this.parameters = parameters;
    }

    /** A statement kept as written, not parsed (parameters may be null for none). */
    public Query(String sql, List<Literal> parameters, StatementType type) {
        // A null list becomes an empty one, so the parameter methods never see null.
        this(sql, null, type, parameters == null ? new ArrayList<Literal>() : parameters);
    }

    /** Parses one statement; its date-range keywords are computed against the current time. */
    public static Query parse(String sql) throws ContextException {
        // A fresh CellContext for each call ties date keywords to the moment of parsing.
        return parse(sql, new CellContext());
    }

    public static Query parse(String sql, CellContext dates) throws ContextException {
        return new SqlParser(sql, dates).parse();
    }

    public String getSql() {
        return sql;
    }

    public QueryNode getStatement() {
        return statement;
    }

    /** True when the text held no statement. */
    public boolean isEmpty() {
        // Also true for a Query from the public constructor, which has no node.
        return statement == null;
    }

    public StatementType getStatementType() {
        return type;
    }

    /** The statement when it is a SELECT, else null. */
    public SelectQuery getSelect() {
        return statement instanceof SelectQuery ? (SelectQuery) statement : null;
    }

    /** The first FROM item of a SELECT; the table of the other statements (the procedure of EXEC). */
    public TableReference getTable() {
        // Any node other than a SELECT is read as a Statement, so this needs a node to be present.
        return statement instanceof SelectQuery ? getSelect().getFrom() : ((Statement) statement).table;
    }

    public String getTableName() {
        TableReference t = getTable();
        return t == null ? null : t.getName();
    }

    public Expression getWhere() {
        return statement instanceof SelectQuery ? getSelect().where : ((Statement) statement).where;
    }

    /** The select list of a SELECT, the assignments of INSERT and UPDATE, the arguments of EXEC. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public NodeList<Expression> getColumns() {
        // The raw cast reuses the Statement's list as NodeList<Expression>.
        return statement instanceof SelectQuery ? getSelect().getColumns() : (NodeList) ((Statement) statement).columns;
    }

    public int getParameterCount() {
        return parameters.size();
    }

    /** Binds the parameter at the index (from 1). */
    public void setParameter(int index, Object value) throws ContextException {
        // Parameters count from 1; with three parameters, only 1 to 3 pass.
        if (index < 1 || index > parameters.size()) {
            throw ErrorFactory.create("SQL", "The parameter index {0} is out of range (1 to {1}).", index, parameters.size());
        }
        parameters.get(index - 1).bind(value);
    }

    /** Binds every parameter written as that @name. */
    public void setParameter(String name, Object value) {
        // Every occurrence with that name is bound, compared as stored and without case. A name
        // that matches none is ignored without error.
        for (Literal p : parameters) {
            if (Strings.equalsIgnoreCase(p.parameter, name)) {
                p.bind(value);
            }
        }
    }

    /** Applies the options to the WHERE of the statement; PredictTrue makes a bare operand x = TRUE. */
    public void normalize(NormalizationOptions options, NormalizationListener listener) {
        // With null options or without PredictTrue, the statement is left unchanged.
        if (options == null || !options.has(NormalizationOption.PredictTrue)) {
            return;
        }
        if (statement instanceof SelectQuery) {
            getSelect().where = predictTrue(getSelect().where, listener);
        } else {
            ((Statement) statement).where = predictTrue(((Statement) statement).where, listener);
        }
    }

    private static Expression predictTrue(Expression e, NormalizationListener listener) {
        // Comparisons stay as they are, and a missing WHERE stays null.
        if (e == null || e instanceof Comparison) {
            return e;
        }
        if (e instanceof LogicalExpression) {
            LogicalExpression l = (LogicalExpression) e;
            // Nodes are rebuilt rather than changed in place, so the listener gets the original
            // sub-expressions.
            return new LogicalExpression(l.getOperator(), predictTrue(l.left, listener), predictTrue(l.right, listener));
        }
        if (e instanceof NotPredicate) {
            return new NotPredicate(predictTrue(((NotPredicate) e).operand, listener));
        }
        // Worked: WHERE active AND NOT flag becomes active = TRUE AND NOT (flag = TRUE).
        Expression test = new Comparison(e, null, "=", new Literal(ValueType.BOOLEAN, "TRUE"), null);
        if (listener != null) {
            listener.normalized(e, test);
        }
        return test;
    }

    /**
     * The rewrite pass of a SELECT: the FROM items of a comma list become one join, duplicate
     * aliases of the select list become unique, and filtered tables of a join become selects of
     * their own. The first error of the pass is thrown.
     */
    public void rewrite() throws ContextException {
        if (!(statement instanceof SelectQuery)) {
            return;
        }
        // All rewriters share this list and add errors to it instead of throwing, so every pass
        // runs before anything is reported.
        List<Exception> errors = new ArrayList<Exception>();
        QueryContext ctx = new QueryContext();
        // The order matters: the comma list is joined first, so the later passes work on the join
        // it builds.
        QueryRewriter[] rewriters = {new ImplicitJoinRewriter(RewriteRule.ImplicitCommaJoin, ctx, errors),
            new UniqueAliasRewriter(ctx, errors), new QueryBuilderSource(RewriteRule.QueryBuilder, ctx, errors)};
        for (QueryRewriter r : rewriters) {
            r.apply(statement);
        }
        if (!errors.isEmpty()) {
            // Only the first error is thrown; any others are dropped.
            throw ErrorFactory.wrap(errors.get(0));
        }
    }

    /** The rows of a batch INSERT or DELETE: a select from the temporary table that holds them. */
    public SelectQuery getSource() {
        // null until setSource is called.
        return source;
    }

    public void setSource(SelectQuery source) {
        this.source = source;
    }
}
