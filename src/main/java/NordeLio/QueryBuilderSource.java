package NordeLio;

import java.util.List;

final class QueryBuilderSource extends QueryRewriter
{
    public QueryBuilderSource(RewriteRule paramSelectStatement, QueryContext paramEngine, List<Exception> paramList)
    {
        super(paramSelectStatement, paramEngine, paramList);
    }

    @Override
    protected void rewrite(QueryNode paramQuery)
    {
        // A fresh statement, wrapper and visitor are built on every call, so no state carries over
        // from one query to the next.
        TableSelectStatement localTableSelectStatement = new TableSelectStatement(null, this.joinTarget);
        SelectWrapper localSelectWrapper = new SelectWrapper(localTableSelectStatement, this.joinTarget);
        QueryBuilderVisitor localQueryBuilderVisitor = new QueryBuilderVisitor(localSelectWrapper, this.joinTarget);
        // The cast depends on accepts() having already passed this query through matchesNode.
        localQueryBuilderVisitor.flatten((SelectQuery)paramQuery, this.context);
    }

    @Override
    protected boolean accepts(QueryNode paramQuery)
    {
        return matchesNode(paramQuery);
    }
}
