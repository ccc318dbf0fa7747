package NordeLio;

/**
 * The rewrite rules a rewriter can apply to a select.
 */
public enum RewriteRule {
    UniqueAlias, ImplicitCrossJoin, ImplicitNaturalJoin, ImplicitCommaJoin, ImplicitInnerJoin, QueryBuilder
}
