package NordeLio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A column, optionally qualified by a table name or alias. In the column lists of INSERT and UPDATE
 * and in the arguments of EXEC it also carries the value assigned to it (a positional EXEC argument
 * has no name).
 */
public class ColumnRef extends Expression {
    final String qualifier;
    final String name;
    private final int dataType;
    final Expression value;

    public ColumnRef(String name) {
        // Types.OTHER when no type is given.
        this(null, name, null, Types.OTHER, null);
    }

    public ColumnRef(String name, Expression value) {
        this(null, name, null, Types.OTHER, value);
    }

    public ColumnRef(String qualifier, String name, String alias, int dataType) {
        this(qualifier, name, alias, dataType, null);
    }

    private ColumnRef(String qualifier, String name, String alias, int dataType, Expression value) {
        this.qualifier = qualifier;
        this.name = name;
        this.alias = alias;
        this.dataType = dataType;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getQualifier() {
        return qualifier;
    }

    @Override
    public int getDataType() {
        return dataType;
    }

    @Override
    public LiteralValue getValue() {
        // Null when nothing is assigned, as for a plain column reference.
        return value == null ? null : value.getValue();
    }

    @Override
    List<Expression> children() {
        return value == null ? Collections.<Expression>emptyList() : Collections.singletonList(value);
    }

    /** The columns and * items that an expression names anywhere in its tree; none for null. */
    static List<Expression> columnsOf(Expression e) {
        List<Expression> out = new ArrayList<Expression>();
        // A column that carries a value is an assignment, not a reference: the tree of its value
        // is searched instead.
        if ((e instanceof ColumnRef && ((ColumnRef) e).value == null) || e instanceof AllColumns) {
            out.add(e);
        } else if (e != null) {
            for (Expression c : e.children()) {
                out.addAll(columnsOf(c));
            }
        }
        return out;
    }

    @Override
    public String toSql() {
        if (value != null) {
            // With no name, as for a positional EXEC argument, only the value is printed;
            // otherwise name = value.
            return name == null ? value.toSql() : name(name) + " = " + value.toSql();
        }
        // The qualifier and the name are quoted separately and joined by a dot.
        return (qualifier == null ? "" : name(qualifier) + ".") + name(name);
    }
}
