package NordeLio;

import java.util.List;

/**
 * Makes duplicate aliases in a select list distinct by appending the number of
 * other columns that carry the same alias.
 */
final class DuplicateNameResolver extends RelationVisitor{

    public DuplicateNameResolver(RelationVisitor parent, List<Exception> list) {
        super( parent, list );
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

            SelectQuery bottomJoin =(SelectQuery) r;
            NodeList<Expression> aspectList = bottomJoin.getColumns();


            // Now go backwards through the list, checking for later matches
            for( int i = aspectList.size()-1; i >= 0; i-- ){
                Expression g = aspectList.get(i);

                // Only plain column refs and function calls are renamed; "*" and other expressions
                // keep their names.
                boolean isColumn = !( g instanceof AllColumns ) &&
                                   ( g instanceof ColumnRef ||
                                     g instanceof FunctionCall );

                if( !isColumn )
                    continue;

                String idToUse = g.getAlias();
                int addOn = 0;
                // A column with no alias is never renamed.
                if( idToUse != null )
                {
                    for( int j = 0; j < aspectList.size(); j++){
                        Expression g_j = aspectList.get(j);
                        if( j == i || g_j.getAlias() == null ) continue;

                        if( idToUse.equalsIgnoreCase( g_j.getAlias() ) )
                            addOn++;
                    }
                }

                if( addOn > 0 ){
                    // The number is appended to the alias string, so x with a count of 1 becomes
                    // x1.
                    idToUse += addOn;
                    if( g instanceof ColumnRef ){
                        ColumnRef newId = new ColumnRef( g.getQualifier(), g.getName(), idToUse, g.getDataType() );
                        g = newId;
                    }
                    else if (g instanceof FunctionCall){
                        FunctionCall newTag = new FunctionCall( g.getName(), idToUse, ((FunctionCall) g).getArguments(), ((FunctionCall) g).getOptions() );
                        g = newTag;
                    }
                    // The node is replaced, not changed in place; a new node is built with the
                    // same qualifier, name, type, arguments and options.
                    aspectList.set( i, g );
                }

            }
            bottomJoin.setColumns(aspectList);
        }

    }
}
