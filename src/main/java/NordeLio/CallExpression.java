package NordeLio;

import java.util.List;

/**
 * A call of a named function with its argument list. The list is the node's own and may be
 * changed in place; CASE keeps a null operand slot in it.
 */
public abstract class CallExpression extends Expression {
    final String name;
    final NodeList<Expression> arguments;

    CallExpression(String name, String alias, NodeList<Expression> arguments) {
        this.name = name;
        this.alias = alias;
        // A null list becomes an empty one, so children() and getArguments() never return null.
        this.arguments = arguments == null ? new NodeList<Expression>() : arguments;
    }

    @Override
    public String getName() {
        return name;
    }

    public NodeList<Expression> getArguments() {
        return arguments;
    }

    @Override
    List<Expression> children() {
        return arguments;
    }
}
