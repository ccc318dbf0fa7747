package NordeLio;

/**
 * The address of the web service. The system property excelonline.endpoint (http://host:port)
 * points it, and the sign-in service, at another server; it is read when this class loads.
 */
public final class GraphEndpoint {
    /** The service root; without the setting, the public one. */
    public static final String ENDPOINT = Strings.trimEndChar(
        System.getProperty("excelonline.endpoint", "https://graph.microsoft.com"), '/');
    /** The base of every service call, with a trailing slash. */
    public static final String BASE_URL = ENDPOINT + "/v1.0/";
    /** The root of the sign-in service, with a trailing slash. */
    public static final String SIGN_IN_URL = System.getProperty("excelonline.endpoint") == null
        ? "https://login.microsoftonline.com/" : ENDPOINT + "/";

    private GraphEndpoint() {
    }

    /** Puts the connection's access token on a request item as its token. */
    public static void prepareRequest(RequestContext context, ExcelRowData request) {
        // Without a connection attribute, the request keeps whatever token it has.
        ExcelConnection connection = (ExcelConnection) context.getAttribute("connection");
        // A token already on the request wins over the connection's.
        if (Strings.isEmpty(request.get("token")) && connection != null) {
            // Sets null when the connection has no OAuthAccessToken.
            request.set("token", connection.getProperty("OAuthAccessToken"));
        }
    }
}
