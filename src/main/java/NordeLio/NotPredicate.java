package NordeLio;

import java.util.Collections;
import java.util.List;

/**
 * NOT of a condition; also the form of NOT IN, NOT LIKE, NOT BETWEEN and IS NOT NULL.
 */
public class NotPredicate extends Predicate {
    final Expression operand;

    public NotPredicate(Expression operand) {
        this.operand = operand;
    }

    @Override
    List<Expression> children() {
        return Collections.singletonList(operand);
    }

    @Override
    public String toSql() {
        // The operand is always parenthesized so NOT covers all of it, as in NOT (a = 1 OR b = 2).
        return "NOT (" + operand.toSql() + ")";
    }
}
