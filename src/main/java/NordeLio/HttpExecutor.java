/*
 * Turns an HttpRequest, whose spec gives the URL, content type and authorization, into a JDK
 * request and sends it on one shared client. execute returns the status, headers and body as a
 * RestResponse. send calls execute and adds a status check, masking the error body.
 */
package NordeLio;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends HTTP requests with the JDK client.
 */
public class HttpExecutor {
    /**
     * One client serves every executor, with a 30-second connect timeout; it follows redirects
     * except from HTTPS to HTTP.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(30)).followRedirects(HttpClient.Redirect.NORMAL).build();

    /** Sends the request with the method and returns the answer, whatever its status. */
    public RestResponse execute(HttpRequest request, String method) throws ContextException {
        HttpRequestSpec spec = request.getSpec();
        String body = request.getBody();
        try {
            // The method name is upper-cased, so "post" works. A null body (none set and no form
            // parameters) is sent as no body rather than as an empty string.
            java.net.http.HttpRequest.Builder b = java.net.http.HttpRequest.newBuilder(URI.create(spec.getUrl()))
                .method(method.toUpperCase(), body == null ? java.net.http.HttpRequest.BodyPublishers.noBody()
                    : java.net.http.HttpRequest.BodyPublishers.ofString(body));
            if (!Strings.isEmpty(spec.getContentType())) {
                b.header("Content-Type", spec.getContentType());
            }
            if (!Strings.isEmpty(spec.getAuthorization())) {
                b.header("Authorization", spec.getAuthorization());
            }
            HttpResponse<String> r = CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString());
            Map<String, String> headers = new HashMap<>();
            // Only the first value of each header is kept; a header listed with no values maps to
            // an empty string.
            r.headers().map().forEach((k, v) -> headers.put(k, v.isEmpty() ? "" : v.get(0)));
            return new RestResponse(r.statusCode(), headers, r.body());
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, since the thread's interrupted status is not left set
            // when send is interrupted.
            Thread.currentThread().interrupt();
            throw new ContextException("HTTP", "The request to [" + spec.getUrl() + "] was interrupted.", e);
        } catch (Exception e) {
            throw new ContextException("HTTP", "The request to [" + spec.getUrl() + "] failed: " + Strings.errorMessage(e), e);
        }
    }

    /** Sends the request and returns the body; an error status becomes a ContextException. */
    public String send(HttpRequest request, String method) throws ContextException {
        RestResponse r = execute(request, method);
        // Any status of 400 or more fails: a 401 gives error code "401", with the body masked by
        // the spec's response settings.
        if (r.getStatus() >= 400) {
            throw new ContextException(String.valueOf(r.getStatus()), request.getSpec().mask(r.getBody(), true));
        }
        return r.getBody();
    }
}
