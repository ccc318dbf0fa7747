package NordeLio;

import java.util.List;

/**
 * A node of a parsed SQL statement: an expression, a FROM item or a statement. toSql renders it as
 * plain SQL text; the dialects render their own forms through the SQL generator.
 */
public abstract class QueryNode {
    public abstract String toSql();

    @Override
    public String toString() {
        return toSql();
    }

    /** The nodes rendered and separated by ", "; a null entry renders as NULL. */
    static String join(List<? extends QueryNode> nodes) {
        StringBuilder sb = new StringBuilder();
        for (QueryNode n : nodes) {
            // A separator is added only once some text has been written.
            sb.append(sb.length() == 0 ? "" : ", ").append(n == null ? "NULL" : n.toSql());
        }
        return sb.toString();
    }

    /** A name quoted by the generator at work, else as written, bracketed when it is not a plain word. */
    static String name(String name) {
        // The active generator's quoter takes precedence over plain rendering.
        NameQuoter quoter = SqlGenerator.quoter();
        if (quoter != null) {
            return quoter.quote(name);
        }
        // my col renders as [my col] and a]b as [a]]b]; a name starting with a digit is bracketed.
        return name.matches("[A-Za-z_][\\w$#]*") ? name : "[" + name.replace("]", "]]") + "]";
    }
}
