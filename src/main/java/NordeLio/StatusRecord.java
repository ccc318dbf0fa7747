package NordeLio;

/**
 * One row of a status table: its values in the order of the table's columns, read by name
 * through the table it belongs to.
 */
public class StatusRecord {
    public Object[] values;
    private StatusTableBase table;
    private PipelineContext context;

    /**
     * The values must be in the order of the table's columns.
     */
    public StatusRecord(TableColumn[] columns, Object[] values) {
        this.values = values;
    }

    public void setTable(StatusTableBase table) {
        this.table = table;
    }

    public void setContext(PipelineContext context) {
        this.context = context;
    }

    /**
     * Reads go through the table, so setTable must be called first.
     */
    public Object getValue(String name) throws Exception {
        return table.getValue(name, this);
    }
}
