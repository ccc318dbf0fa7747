package NordeLio;

import java.util.List;

final class UniqueAliasRewriter extends QueryRewriter
{
  public UniqueAliasRewriter(QueryContext context, List<Exception> pendingErrors)
  {
    super(RewriteRule.UniqueAlias, context, pendingErrors);
  }

  @Override
  protected boolean accepts(QueryNode node)
  {
    return matchesNode(node);
  }

  @Override
  protected void rewrite(QueryNode node)
  {
		// Resolves duplicate names in the select, collecting errors in the error list.
		DuplicateNameResolver resolver = new DuplicateNameResolver(null, errors);
		resolver.run((SelectQuery) node, context);
  }
}
