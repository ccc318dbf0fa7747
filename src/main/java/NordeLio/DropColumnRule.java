package NordeLio;

public final class DropColumnRule extends AbstractContextHolder
{
    public DropColumnRule(NodeList<ColumnRef> paramColumnList, boolean paramBoolean)
    {
        // Builds a DROP_COLUMN action for the given columns.
        super(AlterAction.DROP_COLUMN, paramColumnList, false, true, paramBoolean);
    }
}
