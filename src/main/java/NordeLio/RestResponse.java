package NordeLio;

import java.util.Map;
import java.util.TreeMap;

/**
 * The answer to an HTTP request: status, headers (names in any case) and body.
 */
public class RestResponse {
    private final int status;
    /**
     * Names differing only in case share one entry. When the given map holds both, only one of
     * their values is kept.
     */
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final String body;

    public RestResponse(int status, Map<String, String> headers, String body) {
        this.status = status;
        // The entries are copied, so later changes to the caller's map do not reach this answer.
        this.headers.putAll(headers);
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }
}
