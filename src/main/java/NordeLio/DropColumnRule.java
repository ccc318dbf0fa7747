/*
 * Drop-column alteration over the given columns, passing the caller's strict flag to its base.
 */
package NordeLio;

public final class DropColumnRule extends AbstractContextHolder
{
    public DropColumnRule(NodeList<ColumnRef> columns, boolean strict)
    {
        super(AlterAction.DROP_COLUMN, columns, false, true, strict);
    }
}
