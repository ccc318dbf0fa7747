package NordeLio;

/**
 * An expression whose value is a truth value: a comparison, AND/OR or NOT.
 */
public abstract class Predicate extends Expression {
}
