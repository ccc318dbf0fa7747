package NordeLio;

/**
 * Fills the OAuth fields of a token request (client_id, client_secret, refresh_token, the JWT
 * certificate settings, callback_url) from the connection's OAuth properties. The app's own
 * credentials passed here are kept encoded and are not used.
 */
public final class CallbackConfig {
    private CallbackConfig() {
    }

    /**
     * The certificate store type falls back to PFXFILE, and callback_url falls back to the given
     * callbackUrl, when the properties are empty.
     */
    public static void apply(ExcelConnection connection, ExcelRowData params, String appId, String appSecret, String callbackUrl) {
        set(params, "client_id", connection.getProperty("OAuthClientId"));
        set(params, "client_secret", connection.getProperty("OAuthClientSecret"));
        set(params, "refresh_token", connection.getProperty("OAuthRefreshToken"));
        set(params, "jwt_cert_store", connection.getProperty("OAuthJWTCert"));
        set(params, "jwt_cert_store_password", connection.getProperty("OAuthJWTCertPassword"));
        set(params, "jwt_cert_subject", connection.getProperty("OAuthJWTCertSubject"));
        set(params, "jwt_cert_store_type", Strings.ifEmpty(connection.getProperty("OAuthJWTCertType"), "PFXFILE"));
        set(params, "callback_url", Strings.ifEmpty(connection.getProperty("CallbackURL"), callbackUrl));
    }

    private static void set(ExcelRowData params, String name, String value) {
        // An empty or missing property leaves any value already in params as it was.
        if (!Strings.isEmpty(value)) {
            params.set(name, value);
        }
    }
}
