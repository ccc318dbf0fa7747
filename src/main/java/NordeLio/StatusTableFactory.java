package NordeLio;

/**
 * Gives the status table kind in use; replication status is the one kind there is.
 */
final class StatusTableFactory {
    /**
     * One instance made when the class loads; every caller gets that same table object.
     */
    private static final StatusTableBase CURRENT = new ReplicationStatusTable();

    private StatusTableFactory() {
    }

    static StatusTableBase getCurrent() {
        return CURRENT;
    }
}
