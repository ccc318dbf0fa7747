package NordeLio;

import java.util.Arrays;
import java.util.List;

/**
 * A parenthesised list of expressions: the list of IN, the two bounds of BETWEEN, or a column list.
 */
public class ExpressionGroup extends Expression {
    private final Expression[] items;

    public ExpressionGroup(Expression[] items) {
        this.items = items;
    }

    @Override
    List<Expression> children() {
        // Arrays.asList is a view, not a copy: setting an entry writes through to items.
        return Arrays.asList(items);
    }

    @Override
    public String toSql() {
        // The items are always wrapped in parentheses.
        return "(" + join(children()) + ")";
    }
}
