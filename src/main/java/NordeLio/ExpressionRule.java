package NordeLio;

/**
 * A rewrite of one kind of expression, used when SQL is generated for another database. matches
 * must be asked first: rewrite checks only the function name.
 */
interface ExpressionRule {
    boolean matches(Expression expression);

    /**
     * Callers ask matches first, because this checks only the function name.
     */
    Expression rewrite(Expression expression) throws Exception;
}
