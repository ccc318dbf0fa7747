package NordeLio;

import java.util.List;

final class ImplicitJoinRewriter extends QueryRewriter
{
  public ImplicitJoinRewriter(RewriteRule rule, QueryContext context, List<Exception> pendingErrors)
  {
    super(rule, context, pendingErrors);
  }

  @Override
  protected boolean accepts(QueryNode test)
  {
    return matchesNode(test);
  }

  /**
   * Only the four implicit join rules build a flattener; any other rule leaves the node unchanged.
   */
  @Override
  protected void rewrite(QueryNode pass)
  {
		JoinFlattener rd = null;
		
	  if (RewriteRule.ImplicitCrossJoin == rule)
		{
			rd = new JoinFlattener(null, joinTarget, JoinType.CROSS);
		}
	  else if (RewriteRule.ImplicitNaturalJoin == rule)
		{
			// Natural, comma and inner joins get a reference to the join target; a cross join gets
			// none.
			rd = new JoinFlattener(new TableReferenceResolver(null, joinTarget), joinTarget, JoinType.NATURAL);
		}
	  else if (RewriteRule.ImplicitCommaJoin == rule)
		{
			rd = new JoinFlattener(new TableReferenceResolver(null, joinTarget), joinTarget, JoinType.COMMA);
		}
		else if (RewriteRule.ImplicitInnerJoin == rule)
		{
			rd = new JoinFlattener(new TableReferenceResolver(null, joinTarget), joinTarget, JoinType.INNER);
		}
		
		if (rd == null)
		{
			return;
		}
		
		rd.flatten((SelectQuery) pass, context);
	}
}
