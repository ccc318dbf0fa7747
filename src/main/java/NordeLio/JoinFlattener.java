package NordeLio;

import java.util.List;

/**
 * Folds the table list of a select into a single nested join of the given type.
 */
public class JoinFlattener extends RelationVisitor
{
    private JoinType joinType;

    public JoinFlattener( RelationVisitor parent, List<Exception> errorsList, JoinType type )
    {
        super( parent,errorsList );
        joinType = type;
    }

    @Override
    public void visit(Relation r, QueryContext ctx)
            throws Exception
    {
        if( !(r instanceof QueryRelation) )
        {
            return;
        }

        // For a compound query, each side is flattened on its own.
        if( r instanceof CompoundQuery )
        {
            CompoundQuery top = (CompoundQuery) r;
            visit(top.getLeft(),ctx);
            visit(top.getRight(), ctx);
        }
        else
        {
            SelectQuery select =(SelectQuery) r;
            // Nested nodes are visited before this select is flattened.
            select.accept(new NodeVisitor(this,errors, ctx) );

            if( !JoinChecks.isFlattenable(select))
            {
                return;
            }

            NodeList<TableReference> tablesList = select.getTables();
            // Kept so the filters can be put back after the tables are replaced.
            NodeList<Expression> filters = r.getFilters();
            TableReference joined = tablesList.get(tablesList.size()-1);
            // Folds from the right. Tables A, B, C become join(A, join(B, C)), so the last table
            // sits at the deepest level.
            for( int j = tablesList.size()-1; j >= 1; j-- )
            {
                TableReference table = tablesList.get(j-1);
                boolean splitFilters = joinType == JoinType.LEFT || joinType == JoinType.RIGHT || joinType == JoinType.FULL;
                // For outer joins, a filtered right side is first wrapped in its own TableReference, so
                // its filters stay with that side and are not applied to the joined result.
                if( joined.isFiltered() && splitFilters )
                {
                    joined = new TableReference(null, joined);
                }
                joined = JoinBuilder.join(table, joined, joinType, false, false, null);
            }
            // The select is left with a single table: the nested join.
            NodeList<TableReference> flattenedTables = new NodeList<TableReference>();
            flattenedTables.add(joined);
            select.setTables(flattenedTables);
            select.setFilters(filters);
        }

    }



}
