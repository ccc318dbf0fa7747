package NordeLio;

/**
 * The action of an ALTER TABLE statement.
 */
public enum AlterAction {
    /**
     * DROP_COLUMN is the only action an ALTER TABLE carries here.
     */
    DROP_COLUMN
}
