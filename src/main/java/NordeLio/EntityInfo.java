package NordeLio;

/**
 * The entity a status table keeps runs of: the column its rows are found by (ReplicateId or _id).
 */
public class EntityInfo {
    /**
     * Public and not final, so callers can change the key column after construction.
     */
    public String keyName;

    public EntityInfo(String keyName) {
        this.keyName = keyName;
    }
}
