package NordeLio;

/**
 * A key of a table model (TableBase).
 */
public class TableKey {
}
