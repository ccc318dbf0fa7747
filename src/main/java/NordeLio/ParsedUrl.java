package NordeLio;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A URL split into protocol, host and path (a SharePoint site address).
 */
public class ParsedUrl {
    private final URL url;

    public ParsedUrl(String text) throws MalformedURLException {
        // new URL throws MalformedURLException for an unknown protocol.
        this.url = new URL(text);
    }

    public String getProtocol() {
        return url.getProtocol();
    }

    public String getHost() {
        return url.getHost();
    }

    /**
     * The path excludes the query string and fragment.
     */
    public String getPath() {
        return url.getPath();
    }
}
