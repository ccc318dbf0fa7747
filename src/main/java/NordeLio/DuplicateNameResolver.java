/*
 * Walks a query tree, recursing into both sides of compound queries. For each select it first
 * visits the nodes, then renames repeated column aliases by suffixing a count of clashing aliases.
 * The updated list is written back to the select.
 */
package NordeLio;

import java.util.List;

/**
 * Makes duplicate aliases in a select list distinct by appending the number of
 * other columns that carry the same alias.
 */
final class DuplicateNameResolver extends RelationVisitor{

    public DuplicateNameResolver(RelationVisitor parent, List<Exception> errors) {
        super( parent, errors );
    }

    @Override
    public void visit( Relation r, QueryContext ctx) throws Exception
    {
        if( !(r instanceof QueryRelation) ) return;
        if( r instanceof CompoundQuery ){
            CompoundQuery top = (CompoundQuery)r;
            visit(top.getLeft(), ctx);
            visit(top.getRight(), ctx);
        }
        else{
            r.accept( new NodeVisitor( this,errors, ctx) );

            SelectQuery select =(SelectQuery) r;
            NodeList<Expression> columns = select.getColumns();


            // Now go backwards through the list, checking for later matches
            for( int i = columns.size()-1; i >= 0; i-- ){
                Expression item = columns.get(i);

                // Only column references and function calls are renamed. Any other aliased
                // expression still counts as a clash in the inner loop.
                boolean isColumn = !( item instanceof AllColumns ) &&
                                   ( item instanceof ColumnRef ||
                                     item instanceof FunctionCall );

                if( !isColumn )
                    continue;

                String idToUse = item.getAlias();
                int addOn = 0;
                if( idToUse != null )
                {
                    for( int j = 0; j < columns.size(); j++){
                        Expression other = columns.get(j);
                        if( j == i || other.getAlias() == null ) continue;

                        if( idToUse.equalsIgnoreCase( other.getAlias() ) )
                            addOn++;
                    }
                }

                if( addOn > 0 ){
                    idToUse += addOn;
                    if( item instanceof ColumnRef ){
                        // Both rebuilt nodes keep every other part of the original; only the alias
                        // changes.
                        item = new ColumnRef( item.getQualifier(), item.getName(), idToUse, item.getDataType() );
                    }
                    else if (item instanceof FunctionCall){
                        item = new FunctionCall( item.getName(), idToUse, ((FunctionCall) item).getArguments(), ((FunctionCall) item).getOptions() );
                    }
                    columns.set( i, item );
                }

            }
            select.setColumns(columns);
        }

    }
}
