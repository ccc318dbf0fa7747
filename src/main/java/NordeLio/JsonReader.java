package NordeLio;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads values out of a JSON text by path ("/json/access_token").
 */
public class JsonReader {
    private Object root;
    private Object selected;

    /** Reader options; values are always read as their text. */
    public void setConfig(String options) {
    }

    public void setInput(String json) throws ContextException {
        try {
            // nextValue takes any JSON value at the top, an array or a bare value as well as an
            // object.
            root = new JSONTokener(json).nextValue();
        } catch (org.json.JSONException e) {
            throw new ContextException("JSON", "The answer is not JSON: " + Strings.errorMessage(e), e);
        }
    }

    public void selectPath(String path) {
        Object node = root;
        String[] steps = Strings.trimChar(path, '/').split("/");
        // The first step names the root, so "/json/access_token" reads the root's access_token
        // key.
        for (int i = 1; i < steps.length && node instanceof JSONObject; i++) {
            node = ((JSONObject) node).opt(steps[i]);
        }
        selected = node;
    }

    /** The selected value as text, or null when the path is not there. */
    public String getValue() {
        // JSON null reads as null, just like a missing key; objects and numbers come back as their
        // JSON text.
        return selected == null || selected == JSONObject.NULL ? null : selected.toString();
    }
}
