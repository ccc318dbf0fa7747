package NordeLio;

/**
 * coreClearMetadataCache (SYS_CLEARMETADATACACHE): empties the connection's cache, so the next
 * table list and columns are read from the service again.
 */
public class ClearCacheHandler implements RequestSource {

    @Override
    public void process(RequestContext context) throws ContextException {
        // Only this connection's cache is cleared; the following reads fetch tables again.
        TableLoader.getConnectionCache(context).clear();
    }

    @Override
    public String getDescription() {
        return null;
    }
}
