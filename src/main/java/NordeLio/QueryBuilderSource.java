package NordeLio;

import java.util.List;

final class QueryBuilderSource extends QuerySourceBase
{
    public QueryBuilderSource(SelectStatement paramSelectStatement, Engine paramEngine, List<Exception> paramList)
    {
        super(paramSelectStatement, paramEngine, paramList);
    }

    @Override
    protected void execute(Query paramQuery)
    {
        // A fresh statement, wrapper and visitor are built on every call, so no state carries over
        // from one query to the next.
        TableSelectStatement localTableSelectStatement = new TableSelectStatement(null, this.context);
        SelectWrapper localSelectWrapper = new SelectWrapper(localTableSelectStatement, this.context);
        QueryBuilderVisitor localQueryBuilderVisitor = new QueryBuilderVisitor(localSelectWrapper, this.context);
        // The cast depends on accepts() having already passed this query through isSupported.
        localQueryBuilderVisitor.visit((SelectQuery)paramQuery, this.target);
    }

    @Override
    protected boolean accepts(Query paramQuery)
    {
        return isSupported(paramQuery);
    }
}
