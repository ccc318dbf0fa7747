package NordeLio;

/**
 * The columns of a result as its query gives them (sourceColumns) and, once a MetadataCallback has
 * chosen them, the columns a MappedResultSet exposes (targetColumns, null for the source ones).
 */
public class ColumnMapping {
    public final Query query;
    public final TableColumn[] sourceColumns;
    /**
     * Not final: it is set after construction, once a MetadataCallback has chosen the columns.
     */
    public TableColumn[] targetColumns;

    public ColumnMapping(Query query, TableColumn[] sourceColumns) {
        this.query = query;
        this.sourceColumns = sourceColumns;
    }
}
