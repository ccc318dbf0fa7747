package NordeLio;

/**
 * The context of one rewrite pass, handed by the rewriters to every visitor.
 */
public final class QueryContext {
}
