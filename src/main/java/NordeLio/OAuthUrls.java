package NordeLio;

/**
 * The sign-in service's addresses; {0} is the tenant.
 */
public final class OAuthUrls {
    /** The token endpoint of the common tenant, and of a given tenant. */
    public static final String[] TOKEN_URLS = {
        GraphEndpoint.SIGN_IN_URL + "common/oauth2/v2.0/token",
        GraphEndpoint.SIGN_IN_URL + "{0}/oauth2/v2.0/token",
    };

    /**
     * Holds constants only. The second token URL needs its {0} replaced by the tenant before use.
     */
    private OAuthUrls() {
    }
}
