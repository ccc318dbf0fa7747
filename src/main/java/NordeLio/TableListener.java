package NordeLio;

/**
 * Told of what happens to a table model: the result of an operation on it (with flags of
 * duplicated entries) and the progress of a process.
 */
public interface TableListener {
    /**
     * TableBase passes a row or column index as result and null for isDuplicated.
     */
    void notifyResult(int operation, int result, boolean[] isDuplicated);

    void notifyProcess(int fixedId, String processName, String key, long processId, String processId1, String switchKey, String switchValue);
}
