package NordeLio;

/**
 * The page provider of a listing: an op marks the next page (a nextLink or a keyword), and the
 * runner calls the op again with that token as rows@next while paging is enabled.
 */
public class PagingProvider implements ValueMarker {
    private boolean enabled;
    private String next;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void mark(String next) {
        this.next = next;
    }

    /** The token of the next page, or null when there is none; reading it clears it. */
    public String takeNext() {
        // A disabled provider still clears the token, so enabling it later does not bring back a
        // stale page.
        String token = enabled ? next : null;
        next = null;
        // An empty token counts as no next page.
        return Strings.isEmpty(token) ? null : token;
    }
}
