package NordeLio;

/**
 * A row of a table model (TableBase).
 */
public class TableRow {
}
