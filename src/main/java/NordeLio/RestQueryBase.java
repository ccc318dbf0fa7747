package NordeLio;

import org.json.JSONObject;

/**
 * The op that sends the HTTP request its input describes (url, requesttype, postdata) and turns
 * the answer into rows with the formatter of createFormatter. An error status goes to
 * handleError; a RetryAfterException from there makes it wait and send again.
 */
public abstract class RestQueryBase implements RequestSource {
    private static final int MAX_RETRIES = 5;

    protected RequestContext context;
    protected HttpRequest request;
    protected RestResponse response;
    protected StringBuilder responseBody;

    public abstract ResponseFormatter createFormatter() throws ContextException;

    @Override
    public void process(RequestContext context) throws ContextException {
        this.context = context;
        ExcelRowData input = context.getInput();
        // At most MAX_RETRIES (5) sends when the service keeps asking to retry. The fifth
        // RetryAfterException is thrown.
        for (int attempt = 1; ; attempt++) {
            // The request is rebuilt on every attempt, so authorization is applied again before
            // each send.
            HttpRequestSpec spec = new HttpRequestSpec();
            spec.setUrl(input.get("url"));
            spec.setContentType("application/json");
            request = new HttpRequest(spec);
            request.setBody(input.get("postdata"));
            applyAuthorization();
            response = new HttpExecutor().execute(request, Strings.ifEmpty(input.get("requesttype"), "GET"));
            // A null body becomes "", so errorText and the formatter never see null.
            responseBody = new StringBuilder(response.getBody() == null ? "" : response.getBody());
            // Every status below 400, 3xx included, counts as success.
            if (response.getStatus() < 400) {
                break;
            }
            try {
                // An override of handleError that returns without throwing makes the loop send
                // again at once, with no wait and no limit.
                handleError(new ContextException(String.valueOf(response.getStatus()), errorText()));
            } catch (RetryAfterException e) {
                if (attempt >= MAX_RETRIES) {
                    throw e;
                }
                // Never less than 100, so a zero or negative delay still pauses.
                Strings.pause(this, Math.max(e.getRetryDelay(), 100));
            }
        }
        createFormatter().format(responseBody.toString());
    }

    /** Throws the error: an AuthenticationException for status 401, else as it is. */
    public void handleError(Exception e) throws ContextException {
        if (response.getStatus() == 401) {
            // A 401 always becomes an AuthenticationException, whatever e is.
            throw new AuthenticationException(Strings.errorMessage(e));
        }
        throw ErrorFactory.wrap(e);
    }

    /** Authorization: Bearer with the token of the input. */
    public void applyAuthorization() throws ContextException {
        request.setAuthorization("Bearer " + context.getProperty("token"));
    }

    /** "[code] message" of a service error answer, or the body as it is. */
    private String errorText() {
        try {
            // {"error":{"code":"itemNotFound","message":"x"}} gives "[itemNotFound] x". A body
            // that is not JSON, or has no error object, gives "HTTP 404: ..." with the body.
            JSONObject error = new JSONObject(responseBody.toString()).getJSONObject("error");
            return "[" + error.optString("code") + "] " + error.optString("message");
        } catch (Exception e) {
            return "HTTP " + response.getStatus() + ": " + responseBody;
        }
    }

    @Override
    public String getDescription() {
        return null;
    }
}
