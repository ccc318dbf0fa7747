/*
 * Rewrites a matched select query by flattening its implicit join. The rule chooses the join type
 * (cross, natural, comma or inner) for a JoinFlattener, which then runs on the node with the
 * shared query context and error list.
 */
package NordeLio;

import java.util.List;

final class ImplicitJoinRewriter extends QueryRewriter
{
  public ImplicitJoinRewriter(RewriteRule rule, QueryContext context, List<Exception> pendingErrors)
  {
    super(rule, context, pendingErrors);
  }

  @Override
  protected boolean accepts(QueryNode node)
  {
    return matchesNode(node);
  }

  @Override
  protected void rewrite(QueryNode node)
  {
		JoinFlattener flattener = null;
		
	  if (RewriteRule.ImplicitCrossJoin == rule)
		{
			flattener = new JoinFlattener(null, errors, JoinType.CROSS);
		}
	  else if (RewriteRule.ImplicitNaturalJoin == rule)
		{
			// Natural, comma and inner joins first run a TableReferenceResolver; a cross join does
			// not.
			flattener = new JoinFlattener(new TableReferenceResolver(null, errors), errors, JoinType.NATURAL);
		}
	  else if (RewriteRule.ImplicitCommaJoin == rule)
		{
			flattener = new JoinFlattener(new TableReferenceResolver(null, errors), errors, JoinType.COMMA);
		}
		else if (RewriteRule.ImplicitInnerJoin == rule)
		{
			flattener = new JoinFlattener(new TableReferenceResolver(null, errors), errors, JoinType.INNER);
		}
		
		// A rule other than the four join rules leaves the node unchanged.
		if (flattener == null)
		{
			return;
		}
		
		flattener.run((SelectQuery) node, context);
	}
}
