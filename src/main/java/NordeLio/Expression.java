package NordeLio;

import java.sql.Types;
import java.util.Collections;
import java.util.List;

/**
 * A SQL value expression: a column, literal, function call, operator or predicate, with the alias
 * it has in a select list.
 */
public abstract class Expression extends QueryNode {
    String alias;

    /** The name of a column or function; any other expression is named by its SQL text. */
    public String getName() {
        // Without an override, the name is the SQL text, so an unaliased expression is labelled by
        // its SQL.
        return toSql();
    }

    public String getAlias() {
        return alias;
    }

    public boolean hasAlias() {
        // An empty alias counts as none, so getLabel() falls back to the name.
        return !Strings.isEmpty(alias);
    }

    public String getQualifier() {
        return null;
    }

    public int getDataType() {
        return Types.OTHER;
    }

    /** The constant value of a literal, or of the value assigned to a column; null for the rest. */
    public LiteralValue getValue() {
        return null;
    }

    /** The name of the result column: the alias, else the name. */
    public String getLabel() {
        return hasAlias() ? alias : getName();
    }

    /** The direct sub-expressions (entries may be null), for walking the tree. */
    List<Expression> children() {
        // Leaves have no children; this shared empty list cannot be changed.
        return Collections.emptyList();
    }
}
