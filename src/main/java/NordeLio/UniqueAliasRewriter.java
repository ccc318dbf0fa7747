package NordeLio;

import java.util.List;

final class UniqueAliasRewriter extends QueryRewriter
{
  public UniqueAliasRewriter(QueryContext context, List<Exception> pendingErrors)
  {
    super(RewriteRule.UniqueAlias, context, pendingErrors);
  }

  @Override
  protected boolean accepts(QueryNode test)
  {
    return matchesNode(test);
  }

  @Override
  protected void rewrite(QueryNode pass)
  {
		// Resolves duplicate names in the select using the join target.
		DuplicateNameResolver rd = new DuplicateNameResolver(null, joinTarget);
		rd.flatten((SelectQuery) pass, context);
  }
}
