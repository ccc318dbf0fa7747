/*
 * Query rewriter that accepts nodes passing matchesNode and rewrites them by running a
 * QueryBuilderVisitor over the select query.
 */
package NordeLio;

import java.util.List;

final class QueryBuilderSource extends QueryRewriter
{
    public QueryBuilderSource(RewriteRule rule, QueryContext context, List<Exception> pendingErrors)
    {
        super(rule, context, pendingErrors);
    }

    @Override
    protected void rewrite(QueryNode node)
    {
        // The statement, wrapper and visitor all report into the errors list this rewriter
        // received, so problems found while building collect in one place.
        TableSelectStatement tableSelect = new TableSelectStatement(null, this.errors);
        SelectWrapper selectWrapper = new SelectWrapper(tableSelect, this.errors);
        QueryBuilderVisitor queryBuilder = new QueryBuilderVisitor(selectWrapper, this.errors);
        // The cast depends on accepts() having already passed this query through matchesNode.
        queryBuilder.run((SelectQuery)node, this.context);
    }

    @Override
    protected boolean accepts(QueryNode node)
    {
        return matchesNode(node);
    }
}
