/*
 * Builds one nested JSON object from values put at slash paths, and toString writes it out.
 */
package NordeLio;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Builds a JSON object from values put at paths such as "json/name".
 */
public class JsonBuilder {
    private final JSONObject root = new JSONObject();

    public void put(String path, String value, JsonValueType type) {
        JSONObject node = root;
        // Step 0 is the root's own name and is skipped, so "json/user/id" makes a "user" object on
        // demand and puts "id" inside it.
        String[] steps = Strings.trimChar(path, '/').split("/");
        for (int i = 1; i < steps.length - 1; i++) {
            if (!node.has(steps[i])) {
                node.put(steps[i], new JSONObject());
            }
            node = node.getJSONObject(steps[i]);
        }
        // NUMBER text becomes a BigDecimal so the JSON holds a bare number; text that is not a
        // number throws NumberFormatException.
        node.put(steps[steps.length - 1], type == JsonValueType.NUMBER ? new BigDecimal(value) : value);
    }

    @Override
    public String toString() {
        return root.toString();
    }
}
