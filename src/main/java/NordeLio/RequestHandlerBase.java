package NordeLio;

import org.json.JSONObject;

/**
 * The base of the procedure ops: handle runs a sign-in action for the connection's app
 * (OAuthClientId, OAuthClientSecret, CallbackURL) at the sign-in service of any tenant and writes
 * its output row: GetOAuthAuthorizationURL and GetAdminOAuthAuthorizationURL give the URL that a
 * user or an admin opens; GetOAuthAccessToken exchanges the Verifier code, and RefreshToken the
 * OAuthRefreshToken, for tokens.
 */
public abstract class RequestHandlerBase extends SchemaBuilderBase implements RequestSource {
    private static final String CALLBACK_URL = "http://localhost:33333";
    private static final String SCOPE = "offline_access Files.ReadWrite.All Sites.Read.All";

    protected void handle(RequestContext context, RequestAction action) throws ContextException {
        initialize(context);
        ExcelRowData app = new ExcelRowData();
        // app is read below for client_id, client_secret, callback_url and refresh_token.
        CallbackConfig.apply(connection, app, null, null, CALLBACK_URL);
        String clientId = app.get("client_id");
        // Checked before the action is looked at, so every action, even an unsupported one, fails
        // without a client id.
        if (Strings.isEmpty(clientId)) {
            throw ErrorFactory.create("500", "The connection properties [{0}] are required to perform this operation.", "OAuthClientId");
        }
        // The request's CallbackUrl and Scope come before the connection's values and the
        // defaults.
        String callback = Strings.ifEmpty(requestParams.get("CallbackUrl"), app.get("callback_url"));
        String scope = Strings.ifEmpty(requestParams.get("Scope"), SCOPE);
        // The "common" tenant path, so any tenant can sign in.
        String authority = GraphEndpoint.SIGN_IN_URL + "common/";
        switch (action.name()) {
            case "GetOAuthAuthorizationURL":
                context.set("URL", authority + "oauth2/v2.0/authorize?" + form(null, "client_id", clientId, "response_type", "code",
                    "redirect_uri", callback, "scope", scope, "state", requestParams.get("State"),
                    "prompt", Strings.ifEmpty(requestParams.get("Prompt"), "select_account")).getBody());
                break;
            case "GetAdminOAuthAuthorizationURL":
                context.set("URL", authority + "v2.0/adminconsent?" + form(null, "client_id", clientId, "redirect_uri", callback,
                    "scope", scope, "state", requestParams.get("State")).getBody());
                break;
            case "GetOAuthAccessToken":
                // Checked before any request is sent.
                if (Strings.isEmpty(requestParams.get("Verifier"))) {
                    throw ErrorFactory.create("500", "The input [{0}] is required to perform this operation.", "Verifier");
                }
                // An empty client_secret is left out of the form.
                requestTokens(context, form(OAuthUrls.TOKEN_URLS[0], "client_id", clientId, "client_secret", app.get("client_secret"),
                    "grant_type", "authorization_code", "code", requestParams.get("Verifier"), "redirect_uri", callback, "scope", scope));
                break;
            case "RefreshToken":
                requestTokens(context, form(OAuthUrls.TOKEN_URLS[0], "client_id", clientId, "client_secret", app.get("client_secret"),
                    "grant_type", "refresh_token", "refresh_token", Strings.ifEmpty(requestParams.get("OAuthRefreshToken"), app.get("refresh_token"))));
                break;
            default:
                throw ErrorFactory.create("500", "The operation [{0}] is not supported.", action.name());
        }
        // One row per call. It is committed only when the action did not throw.
        context.commitRow();
    }

    /** A form-encoded request to url with the name/value pairs whose values are not empty. */
    private HttpRequest form(String url, String... pairs) {
        HttpRequestSpec spec = TableLoader.createTokenSpec(connection);
        spec.setUrl(url);
        spec.setContentType("application/x-www-form-urlencoded");
        // The token fields of the answer are masked.
        spec.setResponseFieldsToMask("access_token,refresh_token");
        spec.setMaskResponse(true);
        HttpRequest request = new HttpRequest(spec);
        // pairs must hold an even count of name/value pairs. An odd count throws on the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            if (!Strings.isEmpty(pairs[i + 1])) {
                request.addParameter(pairs[i], pairs[i + 1]);
            }
        }
        return request;
    }

    /** Sends a token request and sets the tokens of the answer on the output row. */
    private void requestTokens(RequestContext context, HttpRequest request) throws ContextException {
        // optString gives "" for a missing key, so an absent refresh token or expiry is set as
        // empty.
        JSONObject answer = new JSONObject(new HttpExecutor().send(request, "POST"));
        context.set("OAuthAccessToken", answer.optString("access_token"));
        context.set("OAuthRefreshToken", answer.optString("refresh_token"));
        context.set("ExpiresIn", answer.optString("expires_in"));
    }

    @Override
    public String getDescription() {
        return null;
    }
}
