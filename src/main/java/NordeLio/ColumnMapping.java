package NordeLio;

/**
 * The columns of a result and, once a MetadataCallback sets them, the columns it is shown as.
 */
public class ColumnMapping {
    public final Query query;
    public final TableColumn[] sourceColumns;
    public TableColumn[] targetColumns;

    public ColumnMapping(Query query, TableColumn[] sourceColumns) {
        this.query = query;
        this.sourceColumns = sourceColumns;
    }
}
