package NordeLio;

/**
 * What an HTTP request is sent to and with: URL, content type, authorization, and the request and
 * response fields that a request log must mask.
 */
public class HttpRequestSpec {
    private String url;
    private String contentType;
    private String authorization;
    private String requestFieldsToMask;
    private String responseFieldsToMask;
    private boolean maskRequest;
    private boolean maskResponse;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setRequestFieldsToMask(String fields) {
        this.requestFieldsToMask = fields;
    }

    public void setMaskRequest(boolean mask) {
        this.maskRequest = mask;
    }

    public void setResponseFieldsToMask(String fields) {
        this.responseFieldsToMask = fields;
    }

    public void setMaskResponse(boolean mask) {
        this.maskResponse = mask;
    }

    /** The text with the values of the masked fields (form or JSON) replaced by "****". */
    String mask(String text, boolean response) {
        // Masking applies only when that side's flag is on and it lists fields.
        String fields = response ? (maskResponse ? responseFieldsToMask : null) : (maskRequest ? requestFieldsToMask : null);
        if (text == null || Strings.isEmpty(fields)) {
            return text;
        }
        for (String f : Strings.split(fields, true, ",")) {
            // Field names are quoted literally and matched with case. "token" turns {"token":
            // "abc"} into {"token": "****"} and "token=abc&x=1" into "token=****&x=1". The value
            // ends at a quote, '&', ',' or '}'.
            text = text.replaceAll("(\"?" + java.util.regex.Pattern.quote(f.trim()) + "\"?\\s*[=:]\\s*\"?)[^\"&,}]*", "$1****");
        }
        return text;
    }
}
