/*
 * Turns one SQL statement into the statement model in two passes: tokenize splits the whole text
 * into parallel kind/position and text lists ending in an END token, then a recursive-descent
 * reader walks them with the cursor at. parse dispatches on the leading keyword, and the statement
 * readers call down through expression, and, not, predicate, additive, multiplicative, unary and
 * primary, so each lower method binds tighter. accept, expect and is test the current token and
 * advance; error builds its message from that token's position. Parameter markers are collected in
 * text order as they are read, and since the lists and cursor are never reset, one instance serves
 * one parse call.
 */
package NordeLio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Reads one SQL statement into the statement model: SELECT (expressions, aliases, *, function
 * calls, FROM with comma lists and JOIN ... ON, WHERE, ORDER BY, LIMIT/OFFSET), INSERT ... VALUES,
 * UPDATE ... SET ... WHERE, DELETE ... WHERE, EXEC/EXECUTE/CALL with named or positional
 * arguments, and ALTER TABLE ... DROP COLUMN; CREATE and DROP are kept as written, for the
 * database they are sent to. Parameters are ? and @name. A comparison with a
 * date-range keyword is expanded into comparisons with its bounds. The JDBC escape {call ...} is
 * read as the CALL inside it.
 */
final class SqlParser {
    private static final int WORD = 0;
    private static final int QUOTED = 1;
    private static final int STRING = 2;
    private static final int NUMBER = 3;
    private static final int SYMBOL = 4;
    private static final int PARAMETER = 5;
    private static final int END = 6;
    /**
     * Words that may not stand as bare names or aliases; quoting lifts this, so [from] is a valid
     * identifier. Keywords outside the set, such as INTO, TABLE or DISTINCT, are matched only
     * where a reader asks for them and are otherwise ordinary names.
     */
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "AND", "OR",
        "NOT", "IN", "LIKE", "IS", "NULL", "BETWEEN", "ORDER", "BY", "LIMIT", "OFFSET", "JOIN", "ON", "INNER", "LEFT",
        "RIGHT", "FULL", "OUTER", "CROSS", "NATURAL", "AS", "ASC", "DESC", "SET", "VALUES", "ESCAPE", "TRUE", "FALSE",
        "UNION", "GROUP", "HAVING"));
    /**
     * Symbol tokens that start a plain comparison; the operator is kept as written, so != and <>
     * stay distinct.
     */
    private static final List<String> COMPARISONS = Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">=");

    private final String sql;
    private final CellContext dates;
    /**
     * Each entry is {kind, start offset in sql}; texts holds the matching token text at the same
     * index, and at indexes both.
     */
    private final List<int[]> tokens = new ArrayList<int[]>();
    private final List<String> texts = new ArrayList<String>();
    /**
     * Parameter literals in the order they appear in the text; the statement executor pairs each
     * with a value by this position.
     */
    private final List<Literal> parameters = new ArrayList<Literal>();
    private int at;

    SqlParser(String sql, CellContext dates) {
        // A null statement becomes empty text, which tokenizes to END alone and fails in parse
        // with the unexpected-end message.
        this.sql = sql == null ? "" : sql;
        this.dates = dates;
    }

    Query parse() throws ContextException {
        tokenize();
        // The JDBC escape: an opening brace here requires the closing one after the statement, so
        // {call p(1)} reads as CALL p(1).
        boolean escape = accept("{");
        QueryNode statement;
        StatementType type;
        if (accept("SELECT")) {
            statement = select();
            type = StatementType.SELECT;
        } else if (accept("INSERT")) {
            statement = insert();
            type = StatementType.INSERT;
        } else if (accept("UPDATE")) {
            statement = update();
            type = StatementType.UPDATE;
        } else if (accept("DELETE")) {
            // FROM is optional, so DELETE t and DELETE FROM t read alike.
            accept("FROM");
            Statement s = new DeleteFromStatement();
            s.table = tableName();
            s.where = accept("WHERE") ? expression() : null;
            statement = s;
            type = StatementType.DELETE;
        } else if (accept("EXEC") || accept("EXECUTE") || accept("CALL")) {
            statement = exec();
            type = StatementType.EXEC;
        } else if (accept("ALTER")) {
            statement = alter();
            type = StatementType.ALTER;
        } else if (accept("CREATE") || accept("DROP")) {
            // Nothing after CREATE or DROP is read, so no parameters are collected and trailing
            // tokens are not checked, though tokenize has already rejected unclosed quotes and
            // unknown characters.
            return new Query(sql, parameters, StatementType.UNKNOWN);
        } else {
            throw error();
        }
        accept(";");
        if (escape) {
            expect("}");
        }
        // Anything left after the statement, such as a GROUP BY, which no reader here accepts,
        // fails here.
        if (kind() != END) {
            throw error();
        }
        return new Query(sql, statement, type, parameters);
    }

    private SelectQuery select() throws ContextException {
        SelectQuery s = new SelectQuery();
        do {
            s.getColumns().add(selectItem());
        } while (accept(","));
        if (accept("FROM")) {
            do {
                s.getTables().add(joinedTable());
            } while (accept(","));
        }
        s.where = accept("WHERE") ? expression() : null;
        if (accept("ORDER")) {
            expect("BY");
            do {
                Expression e = expression();
                // DESC sets the order; a following ASC is simply consumed, and no keyword means
                // ascending.
                s.orderBy.add(new OrderByItem(e, accept("DESC") ? SortOrder.Desc : SortOrder.Asc));
                accept("ASC");
            } while (accept(","));
        }
        // -1 marks an absent clause; LIMIT must come before OFFSET, since OFFSET ... LIMIT leaves
        // LIMIT unread and fails at the END check.
        s.limit = accept("LIMIT") ? count() : -1;
        s.offset = accept("OFFSET") ? count() : -1;
        return s;
    }

    private Expression selectItem() throws ContextException {
        if (accept("*")) {
            return new AllColumns(null);
        }
        // Two symbol tokens of lookahead tell t.* from a column t.c: for t.*, identifier consumes
        // t and the cursor then skips the dot and the star.
        if ((kind() == WORD || kind() == QUOTED) && textAt(at + 1).equals(".") && textAt(at + 2).equals("*")) {
            String qualifier = identifier();
            at += 2;
            return new AllColumns(qualifier);
        }
        Expression e = expression();
        e.alias = alias();
        return e;
    }

    private TableReference joinedTable() throws ContextException {
        TableReference t = tableItem();
        while (true) {
            JoinType type;
            if (accept("CROSS")) {
                type = JoinType.CROSS;
            } else if (accept("NATURAL")) {
                type = JoinType.NATURAL;
            } else if (accept("LEFT") || accept("RIGHT") || accept("FULL")) {
                // The keyword just accepted names the enum constant, so left gives LEFT; OUTER
                // after it is optional.
                type = JoinType.valueOf(texts.get(at - 1).toUpperCase(Locale.ROOT));
                accept("OUTER");
            } else if (accept("INNER") || is("JOIN")) {
                type = JoinType.INNER;
            } else {
                return t;
            }
            expect("JOIN");
            TableReference r = tableItem();
            // CROSS and NATURAL joins take no ON; for the others ON is optional and a missing one
            // gives a null condition.
            Expression on = type != JoinType.CROSS && type != JoinType.NATURAL && accept("ON") ? expression() : null;
            // Joins fold to the left: a JOIN b JOIN c joins the join of a and b with c.
            t = JoinBuilder.join(t, r, type, false, r.joinType != null, on);
        }
    }

    private TableReference tableItem() throws ContextException {
        // A parenthesis opens either a derived table, whose alias is required (AS optional), or a
        // parenthesised join returned as it is.
        if (accept("(")) {
            if (accept("SELECT")) {
                SelectQuery q = select();
                expect(")");
                accept("AS");
                return new TableReference(q, identifier());
            }
            TableReference t = joinedTable();
            expect(")");
            return t;
        }
        TableReference t = tableName();
        t.alias = alias();
        return t;
    }

    /** A table name of one to four parts: [server.][catalog.][schema.]name. */
    private TableReference tableName() throws ContextException {
        List<String> parts = qualifiedName();
        if (parts.size() > 4) {
            throw error();
        }
        // Missing leading parts become null: dbo.t gives server null, catalog null, schema dbo,
        // name t; five parts fail above.
        while (parts.size() < 4) {
            parts.add(0, null);
        }
        return new TableReference(parts.get(0), parts.get(1), parts.get(2), parts.get(3));
    }

    private List<String> qualifiedName() throws ContextException {
        List<String> parts = new ArrayList<String>();
        do {
            parts.add(identifier());
        } while (accept("."));
        return parts;
    }

    private String alias() throws ContextException {
        if (accept("AS")) {
            // After AS a string literal is accepted as well, so AS 'Total' gives Total.
            return kind() == STRING ? next() : identifier();
        }
        // Without AS, only a non-reserved word or a quoted name is an alias: in SELECT a b FROM t,
        // b is the alias of a, while in SELECT a FROM t the reserved FROM ends the item.
        boolean word = kind() == WORD && !RESERVED.contains(upper());
        return word || kind() == QUOTED ? identifier() : null;
    }

    private Statement insert() throws ContextException {
        expect("INTO");
        Statement s = new InsertStatement();
        s.table = tableName();
        expect("(");
        List<String> names = new ArrayList<String>();
        do {
            names.add(identifier());
        } while (accept(","));
        expect(")");
        expect("VALUES");
        // Only one row of values is read, and its count must match the column list.
        List<Expression> values = list();
        if (values.size() != names.size()) {
            throw ErrorFactory.create("SQL", "INSERT names {0} columns and {1} values.", names.size(), values.size());
        }
        for (int i = 0; i < names.size(); i++) {
            s.columns.add(new ColumnRef(names.get(i), values.get(i)));
        }
        return s;
    }

    private Statement update() throws ContextException {
        Statement s = new UpdateStatement();
        s.table = tableName();
        expect("SET");
        do {
            List<String> column = qualifiedName();
            expect("=");
            // Only the last part of a qualified target is kept: SET t.x = 1 assigns x.
            s.columns.add(new ColumnRef(column.get(column.size() - 1), expression()));
        } while (accept(","));
        s.where = accept("WHERE") ? expression() : null;
        return s;
    }

    /** EXEC name [(] [@]arg = value | value, ... [)]. */
    private Statement exec() throws ContextException {
        Statement s = new ExecStatement();
        s.table = tableName();
        boolean parenthesised = accept("(");
        // An empty argument list is allowed, ending at the statement end, a semicolon, a closing
        // parenthesis or a brace.
        if (kind() != END && !is(";") && !is(")") && !is("}")) {
            do {
                String name = null;
                // A name directly followed by = makes a named argument; @ is stripped from
                // parameter names, so EXEC p @a = 1, 2 gives a named a with 1 and an unnamed 2.
                if ((kind() == PARAMETER || kind() == WORD || kind() == QUOTED) && textAt(at + 1).equals("=")) {
                    name = kind() == PARAMETER ? next().substring(1) : identifier();
                    // Skips the = token.
                    at++;
                }
                s.columns.add(new ColumnRef(name, expression()));
            } while (accept(","));
        }
        if (parenthesised) {
            expect(")");
        }
        return s;
    }

    /** ALTER TABLE name DROP [COLUMN] a [, [DROP] [COLUMN] b ...]. */
    private Statement alter() throws ContextException {
        expect("TABLE");
        TableReference table = tableName();
        expect("DROP");
        NodeList<ColumnRef> columns = new NodeList<ColumnRef>();
        do {
            // Each later item may repeat DROP and COLUMN, so DROP a, DROP COLUMN b gives two
            // columns.
            accept("DROP");
            accept("COLUMN");
            columns.add(new ColumnRef(identifier()));
        } while (accept(","));
        Statement s = new DropColumnRule(columns, false);
        s.table = table;
        return s;
    }

    /**
     * Precedence climbs from OR through AND, NOT, predicates, + - ||, and * / % to unary and
     * primary; each loop folds left, so a OR b OR c nests the first OR inside the second.
     */
    private Expression expression() throws ContextException {
        Expression e = and();
        while (accept("OR")) {
            e = new LogicalExpression(LogicalOperator.Or, e, and());
        }
        return e;
    }

    private Expression and() throws ContextException {
        Expression e = not();
        while (accept("AND")) {
            e = new LogicalExpression(LogicalOperator.And, e, not());
        }
        return e;
    }

    private Expression not() throws ContextException {
        // NOT recurses, so NOT NOT x gives two nested negations, and it binds looser than
        // comparisons: NOT a = 1 negates the whole comparison.
        return accept("NOT") ? new NotPredicate(not()) : predicate();
    }

    private Expression predicate() throws ContextException {
        Expression left = additive();
        if (kind() == SYMBOL && COMPARISONS.contains(text())) {
            String op = next();
            // Only these plain comparisons pass through CellRangeHolder.expand with the date
            // context; there is one comparison per predicate, as the right side is read at the
            // additive level.
            return CellRangeHolder.expand(new Comparison(left, null, op, additive(), null), dates);
        }
        if (accept("IS")) {
            boolean not = accept("NOT");
            expect("NULL");
            // IS NULL compares with a NULL literal; IS NOT NULL wraps that in a negation, and
            // anything but NULL after IS is an error.
            Expression p = new Comparison(left, null, "IS", new Literal(ValueType.NULL, null), null);
            return not ? new NotPredicate(p) : p;
        }
        // NOT before IN, LIKE or BETWEEN negates that predicate; a NOT followed by none of them is
        // a syntax error.
        boolean not = accept("NOT");
        Expression p;
        if (accept("IN")) {
            p = new Comparison(left, null, "IN", new ExpressionGroup(list().toArray(new Expression[0])), null);
        } else if (accept("LIKE")) {
            Expression pattern = additive();
            p = new Comparison(left, null, "LIKE", pattern, accept("ESCAPE") ? additive() : null);
        } else if (accept("BETWEEN")) {
            // Bounds are read at the additive level so the AND between them is taken by expect,
            // not by the logical-AND reader.
            Expression low = additive();
            expect("AND");
            p = new Comparison(left, null, "BETWEEN", new ExpressionGroup(new Expression[] {low, additive()}), null);
        } else if (not) {
            throw error();
        } else {
            // No predicate operator: the operand itself is the expression, e.g. a bare column in a
            // select list.
            return left;
        }
        return not ? new NotPredicate(p) : p;
    }

    private Expression additive() throws ContextException {
        Expression e = multiplicative();
        while (is("+") || is("-") || is("||")) {
            String op = next();
            e = new BinaryExpression(op, e, multiplicative());
        }
        return e;
    }

    private Expression multiplicative() throws ContextException {
        Expression e = unary();
        while (is("*") || is("/") || is("%")) {
            String op = next();
            e = new BinaryExpression(op, e, unary());
        }
        return e;
    }

    private Expression unary() throws ContextException {
        if (accept("-")) {
            // A minus before a number folds into a negative literal, -5; otherwise it becomes 0
            // minus the operand, so -x is 0 - x and - -5 is 0 - (-5). A unary plus is dropped.
            if (kind() == NUMBER) {
                return new Literal(ValueType.NUMBER, "-" + next());
            }
            return new BinaryExpression("-", new Literal(ValueType.NUMBER, "0"), unary());
        }
        accept("+");
        return primary();
    }

    private Expression primary() throws ContextException {
        switch (kind()) {
            case NUMBER:
                return new Literal(ValueType.NUMBER, next());
            case STRING:
                return new Literal(ValueType.STRING, next());
            case PARAMETER:
                // The literal keeps the marker text, ? or @name, and is recorded in order of
                // appearance.
                Literal p = new Literal(next());
                parameters.add(p);
                return p;
            case SYMBOL:
                // The only symbol that may start an operand is an opening parenthesis; the inner
                // expression is returned without a grouping node.
                expect("(");
                Expression e = expression();
                expect(")");
                return e;
            default:
                break;
        }
        // NULL, TRUE and FALSE are reserved, so they are checked before the identifier path; a
        // boolean keeps its text as written.
        if (accept("NULL")) {
            return new Literal(ValueType.NULL, null);
        }
        if (accept("TRUE") || accept("FALSE")) {
            return new Literal(ValueType.BOOLEAN, texts.get(at - 1));
        }
        // A word directly followed by ( is a function call; DISTINCT is kept as an option, an
        // empty list is allowed, and * is allowed as an argument, as in COUNT(*).
        if (kind() == WORD && textAt(at + 1).equals("(")) {
            String name = next();
            at++;
            NodeList<Expression> args = new NodeList<Expression>();
            String options = accept("DISTINCT") ? "DISTINCT" : null;
            if (!accept(")")) {
                do {
                    args.add(accept("*") ? new AllColumns(null) : expression());
                } while (accept(","));
                expect(")");
            }
            return new FunctionCall(name, null, args, options);
        }
        List<String> parts = qualifiedName();
        // The last part is the column and the rest its qualifier: s.t.c gives qualifier s.t and
        // name c.
        String name = parts.remove(parts.size() - 1);
        return new ColumnRef(parts.isEmpty() ? null : String.join(".", parts), name, null, java.sql.Types.OTHER);
    }

    /** ( expression, ... ) */
    private List<Expression> list() throws ContextException {
        // At least one item is required; () fails because expression finds a closing parenthesis.
        expect("(");
        List<Expression> items = new ArrayList<Expression>();
        do {
            items.add(expression());
        } while (accept(","));
        expect(")");
        return items;
    }

    private int count() throws ContextException {
        // Only plain digits are a count: 1.5 or 1e3 are numbers but fail here, and a minus sign is
        // a separate token; digits past the int range make parseInt throw NumberFormatException.
        if (kind() != NUMBER || !text().matches("\\d+")) {
            throw error();
        }
        return Integer.parseInt(next());
    }

    private String identifier() throws ContextException {
        if (kind() == QUOTED || (kind() == WORD && !RESERVED.contains(upper()))) {
            return next();
        }
        throw error();
    }

    private int kind() {
        return tokens.get(at)[0];
    }

    private String text() {
        return texts.get(at);
    }

    private String textAt(int i) {
        // Lookahead only sees symbols; any other kind, or a position past the end, reads as empty,
        // so a string '=' never counts as an equals sign.
        return i < texts.size() && tokens.get(i)[0] == SYMBOL ? texts.get(i) : "";
    }

    private String upper() {
        return text().toUpperCase(Locale.ROOT);
    }

    private String next() {
        return texts.get(at++);
    }

    /** Whether the current token is the keyword (any case) or the symbol. */
    private boolean is(String s) {
        // Keywords compare case-insensitively, symbols exactly; parameters, strings and quoted
        // names never match.
        return (kind() == WORD && text().equalsIgnoreCase(s)) || (kind() == SYMBOL && text().equals(s));
    }

    private boolean accept(String s) {
        if (is(s)) {
            at++;
            return true;
        }
        return false;
    }

    private void expect(String s) throws ContextException {
        if (!accept(s)) {
            throw error();
        }
    }

    private ContextException error() {
        // The message quotes the text from the current token's start; at END it reports an
        // unexpected end instead.
        int pos = tokens.get(at)[1];
        return kind() == END ? ErrorFactory.create("SQL", "Unexpected end of the statement: [{0}].", sql)
            : ErrorFactory.create("SQL", "Syntax error at [{0}] in [{1}].", sql.substring(pos), sql);
    }

    private void tokenize() throws ContextException {
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (sql.startsWith("--", i)) {
                // A line comment runs to the newline, which the whitespace branch then skips; an
                // unterminated block comment runs to the end.
                i = sql.indexOf('\n', i) < 0 ? n : sql.indexOf('\n', i);
            } else if (sql.startsWith("/*", i)) {
                i = sql.indexOf("*/", i) < 0 ? n : sql.indexOf("*/", i) + 2;
            } else if (Character.isLetter(c) || c == '_' || c == '@') {
                do {
                    i++;
                } while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_$#".indexOf(sql.charAt(i)) >= 0));
                add(c == '@' ? PARAMETER : WORD, sql.substring(start, i), start);
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
                boolean point = false;
                while (i < n && (Character.isDigit(sql.charAt(i)) || (sql.charAt(i) == '.' && !point))) {
                    point |= sql.charAt(i++) == '.';
                }
                if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
                    i += i + 1 < n && (sql.charAt(i + 1) == '+' || sql.charAt(i + 1) == '-') ? 2 : 1;
                    while (i < n && Character.isDigit(sql.charAt(i))) {
                        i++;
                    }
                }
                add(NUMBER, sql.substring(start, i), start);
            } else if (c == '\'' || c == '"' || c == '`' || c == '[') {
                char close = c == '[' ? ']' : c;
                StringBuilder sb = new StringBuilder();
                while (true) {
                    i++;
                    if (i >= n) {
                        throw ErrorFactory.create("SQL", "Unclosed {0} in [{1}].", c, sql);
                    }
                    if (sql.charAt(i) == close && !(i + 1 < n && sql.charAt(i + 1) == close)) {
                        break;
                    }
                    // On a doubled close, skip the first so only one is appended.
                    i += sql.charAt(i) == close ? 1 : 0;
                    sb.append(sql.charAt(i));
                }
                i++;
                add(c == '\'' ? STRING : QUOTED, sb.toString(), start);
            } else {
                // Two-character operators win over their first character; other single characters
                // outside the list are rejected, and ? becomes a parameter.
                String two = sql.substring(i, Math.min(n, i + 2));
                String op = Arrays.asList("<=", ">=", "<>", "!=", "||").contains(two) ? two : String.valueOf(c);
                if ("=<>(),.*+-/%;?{}".indexOf(c) < 0 && op.length() == 1) {
                    throw ErrorFactory.create("SQL", "Unexpected character [{0}] in [{1}].", c, sql);
                }
                i += op.length();
                add(op.equals("?") ? PARAMETER : SYMBOL, op, start);
            }
        }
        // The END sentinel sits at the text's length, so error can take its position.
        add(END, "", n);
    }

    private void add(int kind, String text, int pos) {
        tokens.add(new int[] {kind, pos});
        texts.add(text);
    }
}
