// Stand-in for the spreadsheet web service and its sign-in service, for tests and the README
// start. Not part of the driver: the sign-in side, on the same server under /{tenant}/ ({tenant} =
// a tenant id, a tenant name, a domain whose first label is the name, or common/organizations):
// POST oauth2/v2.0/token or oauth2/token (grants client_credentials, authorization_code,
// refresh_token), GET oauth2/v2.0/authorize or oauth2/authorize (302 to redirect_uri?code=..), GET
// .well-known/openid-configuration. Clients must be seed apps. A client assertion needs three
// base64url parts, alg RS256, iss = sub = client_id, aud ending in /{tenant}/oauth2/token (or
// v2.0/token), numeric nbf and exp that hold now, and an unused jti; once a test has registered
// the app's certificate (GraphStub.trustCertificate), x5t and the signature are checked too. A
// user gets tokens for the home tenant, or for a tenant that lists the user as a guest.
package stubs;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the sign-in endpoints and checks the bearer tokens of other calls. handle routes a
 * request by tenant segment and path to token, authorize or the discovery document. token and
 * authorize mint opaque ids kept in the access, refresh and codes maps, which authenticate later
 * looks up. Authorization codes are removed on first use, refresh tokens stay usable, and each
 * access token carries its expiry in its Grant.
 */
final class SignIn {
    static final String JWT_BEARER = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";

    /**
     * What an access token, refresh token or code grants: one tenant's data (null = every
     * tenant), as a user or (user null) as an app, until expiresAt.
     */
    record Grant(Store.Tenant tenant, Store.User user, Store.App app, long expiresAt, String redirectUri) {
    }

    private final GraphStub stub;
    private final Store store;
    private final long lifetime = Long.getLong("graphstub.tokenLifetime", 3600);
    private final Map<String, Grant> access = new ConcurrentHashMap<>();
    private final Map<String, Grant> refresh = new ConcurrentHashMap<>();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Set<String> usedJti = ConcurrentHashMap.newKeySet();
    /** The certificates registered for apps, by lower-case client id. */
    final Map<String, X509Certificate> certificates = new ConcurrentHashMap<>();

    SignIn(GraphStub stub) {
        this.stub = stub;
        this.store = stub.store;
    }

    /** The grant of a Graph call's bearer token, or a 401. */
    Grant authenticate(String header) {
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7) || header.substring(7).isBlank()) {
            throw new GraphStub.GraphError(401, "InvalidAuthenticationToken", "Access token is empty.");
        }
        String token = header.substring(7).trim();
        // The stub's fixed token is accepted as the first seeded user with no tenant limit and no
        // expiry, something the real service has no equivalent of.
        if (token.equals(stub.token())) {
            return new Grant(null, store.users.get(0), null, Long.MAX_VALUE, null);
        }
        Grant g = access.get(token);
        if (g == null) {
            throw new GraphStub.GraphError(401, "InvalidAuthenticationToken", "Access token validation failure.");
        }
        if (System.currentTimeMillis() >= g.expiresAt()) {
            throw new GraphStub.GraphError(401, "InvalidAuthenticationToken", "Lifetime validation failed, the token is expired.");
        }
        return g;
    }

    int handle(HttpExchange ex, List<String> segs) throws IOException {
        String path = String.join("/", segs.subList(Math.min(1, segs.size()), segs.size())).toLowerCase(Locale.ROOT);
        String seg = segs.isEmpty() ? "" : segs.get(0);
        boolean any = seg.equalsIgnoreCase("common") || seg.equalsIgnoreCase("organizations");
        Store.Tenant tenant = any ? null : store.tenantBySegment(seg);
        if (!any && tenant == null) {
            throw oauth(400, "invalid_tenant", "Tenant '" + seg + "' not found.");
        }
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        Map<String, String> q = GraphStub.parseQuery(ex.getRequestURI().getRawQuery());
        switch (path) {
            case "oauth2/v2.0/token", "oauth2/token" -> {
                if (!method.equals("POST")) {
                    throw oauth(405, "invalid_request", "The token endpoint takes POST.");
                }
                GraphStub.send(ex, 200, token(seg, tenant, GraphStub.parseQuery(GraphStub.readBody(ex))));
                return 200;
            }
            case "oauth2/v2.0/authorize", "oauth2/authorize" -> {
                return redirect(ex, authorize(tenant, q));
            }
            case ".well-known/openid-configuration" -> {
                String id = tenant != null ? tenant.id() : "{tenantid}";
                String oauth = stub.endpoint() + "/" + (tenant != null ? tenant.id() : seg) + "/oauth2/";
                // The real discovery document has many more fields, among them jwks_uri; this one
                // gives only the issuer and the two endpoints.
                GraphStub.send(ex, 200, new JSONObject().put("issuer", "https://sts.windows.net/" + id + "/")
                        .put("token_endpoint", oauth + "token").put("authorization_endpoint", oauth + "authorize"));
                return 200;
            }
            default -> throw oauth(404, "not_found", "No sign-in endpoint at /" + String.join("/", segs));
        }
    }

    private JSONObject token(String seg, Store.Tenant tenant, Map<String, String> form) {
        Store.App app = app(form);
        String grant = form.getOrDefault("grant_type", "");
        String scope = form.getOrDefault("scope", "https://graph/.default");
        switch (grant) {
            case "client_credentials" -> {
                if (tenant == null) {
                    throw oauth(400, "invalid_request", "The client credentials grant needs a named tenant, not '" + seg + "'.");
                }
                checkClient(app, form, seg, true);
                if (!app.tenants().contains(tenant)) {
                    throw oauth(400, "unauthorized_client", "The app is not registered in tenant " + tenant.id() + ".");
                }
                return issue(tenant, null, app, scope, false);
            }
            case "authorization_code" -> {
                checkClient(app, form, seg, false);
                Grant c = codes.remove(required(form, "code"));
                if (c == null || c.app() != app || System.currentTimeMillis() >= c.expiresAt() || (tenant != null && tenant != c.tenant())) {
                    throw oauth(400, "invalid_grant", "The authorization code is invalid, used, expired or for another client or tenant.");
                }
                if (!c.redirectUri().equals(form.getOrDefault("redirect_uri", c.redirectUri()))) {
                    throw oauth(400, "invalid_grant", "redirect_uri does not match the authorize request.");
                }
                return issue(c.tenant(), c.user(), app, scope, true);
            }
            case "refresh_token" -> {
                checkClient(app, form, seg, false);
                Grant r = refresh.get(required(form, "refresh_token"));
                if (r == null || r.app() != app) {
                    throw oauth(400, "invalid_grant", "The refresh token is invalid or was issued to another client.");
                }
                Store.Tenant target = tenant != null ? tenant : r.tenant();
                if (!memberOf(r.user(), target)) {
                    throw oauth(400, "invalid_grant", "User " + r.user().upn() + " is not a member or guest of tenant " + target.id() + ".");
                }
                return issue(target, r.user(), app, scope, true);
            }
            default -> throw oauth(400, "unsupported_grant_type", "Unsupported grant_type '" + grant + "'.");
        }
    }

    private String authorize(Store.Tenant tenant, Map<String, String> q) {
        Store.App app = app(q);
        // The redirect_uri is taken as given and never compared with URIs registered for the app,
        // which the real service requires before it redirects.
        String redirectUri = required(q, "redirect_uri");
        String state = q.containsKey("state") ? "&state=" + enc(q.get("state")) : "";
        if (!q.getOrDefault("response_type", "").contains("code")) {
            return withParams(redirectUri, "error=unsupported_response_type" + state);
        }
        // No sign-in page is shown, unlike the real service: the login_hint user, or else the
        // first seeded user of the tenant, is signed in at once.
        Store.User user = q.containsKey("login_hint") ? store.user(q.get("login_hint")) : null;
        if (user == null) {
            for (Store.User u : store.users) {
                user = user == null && (tenant == null || u.tenant() == tenant) ? u : user;
            }
        }
        Store.Tenant t = tenant != null ? tenant : user == null ? null : user.tenant();
        if (user == null || !memberOf(user, t)) {
            return withParams(redirectUri, "error=access_denied&error_description=" + enc("No such user in this tenant.") + state);
        }
        if (!app.tenants().contains(user.tenant()) && !app.tenants().contains(t)) {
            return withParams(redirectUri, "error=consent_required" + state);
        }
        String code = "code-" + GraphStub.randomId(24);
        codes.put(code, new Grant(t, user, app, System.currentTimeMillis() + 600_000, redirectUri));
        return withParams(redirectUri, "code=" + enc(code) + state);
    }

    private JSONObject issue(Store.Tenant tenant, Store.User user, Store.App app, String scope, boolean withRefresh) {
        // Access tokens here are opaque random ids that only this map resolves, whereas the real
        // service issues signed JWTs a client can decode.
        String at = "at-" + GraphStub.randomId(24);
        access.put(at, new Grant(tenant, user, app, System.currentTimeMillis() + lifetime * 1000, null));
        JSONObject out = new JSONObject().put("token_type", "Bearer").put("scope", scope)
                .put("expires_in", lifetime).put("ext_expires_in", lifetime).put("access_token", at);
        if (withRefresh) {
            String rt = "rt-" + GraphStub.randomId(24);
            // Refresh tokens never expire here, whereas the real service gives them a limited
            // lifetime.
            refresh.put(rt, new Grant(tenant, user, app, Long.MAX_VALUE, null));
            out.put("refresh_token", rt);
        }
        return out;
    }

    static boolean memberOf(Store.User u, Store.Tenant t) {
        return t != null && (u.tenant() == t || t.guests().stream().anyMatch(g -> g.equalsIgnoreCase(u.upn())));
    }

    private Store.App app(Map<String, String> params) {
        String id = required(params, "client_id");
        Store.App app = Store.find(store.apps, a -> a.clientId().equalsIgnoreCase(id));
        if (app == null) {
            throw oauth(400, "unauthorized_client", "Application '" + params.get("client_id") + "' is not known.");
        }
        return app;
    }

    private static String required(Map<String, String> params, String name) {
        String v = params.get(name);
        if (v == null || v.isEmpty()) {
            throw oauth(400, "invalid_request", "The request must contain '" + name + "'.");
        }
        return v;
    }

    /** Checks client_secret or client_assertion; public clients may send neither unless required. */
    private void checkClient(Store.App app, Map<String, String> form, String seg, boolean required) {
        if (form.containsKey("client_assertion")) {
            if (!JWT_BEARER.equals(form.get("client_assertion_type"))) {
                throw oauth(400, "invalid_request", "client_assertion_type must be " + JWT_BEARER + ".");
            }
            checkAssertion(app, form.get("client_assertion"), seg);
        } else if (form.containsKey("client_secret")) {
            if (app.secret() == null || !app.secret().equals(form.get("client_secret"))) {
                throw oauth(401, "invalid_client", "Invalid client secret provided.");
            }
        } else if (required) {
            throw oauth(401, "invalid_client", "The request must contain client_secret or client_assertion.");
        }
    }

    private void checkAssertion(Store.App app, String jwt, String seg) {
        String[] p = jwt.split("\\.", -1);
        JSONObject header;
        JSONObject claims;
        try {
            if (p.length != 3 || p[0].isEmpty() || p[1].isEmpty() || p[2].isEmpty()) {
                throw new IllegalArgumentException();
            }
            header = new JSONObject(new String(Base64.getUrlDecoder().decode(p[0]), StandardCharsets.UTF_8));
            claims = new JSONObject(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8));
            Base64.getUrlDecoder().decode(p[2]);
        } catch (IllegalArgumentException | JSONException e) {
            throw badAssertion("it is not a JWT of three base64url parts with JSON header and claims");
        }
        long now = System.currentTimeMillis() / 1000;
        String aud = claims.optString("aud").toLowerCase(Locale.ROOT);
        String tail = "/" + seg.toLowerCase(Locale.ROOT) + "/oauth2/";
        if (!"RS256".equals(header.optString("alg"))) {
            throw badAssertion("alg must be RS256");
        }
        if (!app.clientId().equals(claims.optString("iss")) || !app.clientId().equals(claims.optString("sub", app.clientId()))) {
            throw badAssertion("iss and sub must be the client id");
        }
        if (!aud.endsWith(tail + "token") && !aud.endsWith(tail + "v2.0/token")) {
            throw badAssertion("aud must be the token endpoint of tenant '" + seg + "'");
        }
        if (!(claims.opt("nbf") instanceof Number nbf) || !(claims.opt("exp") instanceof Number exp)) {
            throw badAssertion("nbf and exp must be numeric dates");
        }
        if (nbf.longValue() > now + 300 || exp.longValue() <= now) {
            throw badAssertion("it is not valid now (nbf " + nbf + ", exp " + exp + ", now " + now + ")");
        }
        String jti = claims.optString("jti", "");
        if (!jti.isEmpty() && !usedJti.add(jti)) {
            throw badAssertion("its jti was already used");
        }
        X509Certificate cert = certificates.get(app.clientId().toLowerCase(Locale.ROOT));
        if (cert != null) {
            try {
                String x5t = Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()));
                String given = header.optString("x5t").replace('+', '-').replace('/', '_').replace("=", "");
                if (!x5t.equals(given)) {
                    throw badAssertion("x5t does not match the app's certificate");
                }
                Signature sig = Signature.getInstance("SHA256withRSA");
                sig.initVerify(cert.getPublicKey());
                sig.update((p[0] + "." + p[1]).getBytes(StandardCharsets.US_ASCII));
                if (!sig.verify(Base64.getUrlDecoder().decode(p[2]))) {
                    throw badAssertion("the signature does not verify with the app's certificate");
                }
            } catch (java.security.GeneralSecurityException e) {
                throw badAssertion("the signature cannot be checked: " + e.getMessage());
            }
        }
    }

    private static GraphStub.GraphError badAssertion(String why) {
        return oauth(401, "invalid_client", "The client assertion is rejected: " + why + ".");
    }

    /** An OAuth error answer: {"error":..,"error_description":..}. */
    static GraphStub.GraphError oauth(int status, String error, String description) {
        GraphStub.GraphError e = new GraphStub.GraphError(status, error, description);
        e.oauth = true;
        return e;
    }

    private static int redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
        return 302;
    }

    private static String withParams(String uri, String params) {
        return uri + (uri.contains("?") ? "&" : "?") + params;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
