package NordeLio;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request on a spec: its form parameters or body. dispose drops what it holds.
 */
public class HttpRequest {
    private final HttpRequestSpec spec;
    private final StringBuilder form = new StringBuilder();
    private String body;

    public HttpRequest(HttpRequestSpec spec) {
        this.spec = spec;
    }

    public HttpRequestSpec getSpec() {
        return spec;
    }

    /** Adds a form-encoded parameter to the body. */
    public void addParameter(String name, String value) {
        // For example, ("a b", "x&y") then ("c", null) gives "a+b=x%26y&c=".
        form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, StandardCharsets.UTF_8))
            .append('=').append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** The body: the one set, or else the form parameters (null when there are none). */
    public String getBody() {
        // A body that was set takes precedence, and the form parameters are then not sent.
        return body != null ? body : form.length() == 0 ? null : form.toString();
    }

    public void setAuthorization(String authorization) {
        // Written onto the spec itself, so every request sharing that spec sends it.
        spec.setAuthorization(authorization);
    }

    public void dispose() {
        // The spec is kept; only this request's body and form are dropped.
        form.setLength(0);
        body = null;
    }
}
