package NordeLio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONTokener;

/**
 * Reads a JSON answer into the context's rows through its ResultWriter: the elements are the
 * input's repeatelementxpath values, and elementMap maps paths to the names they are pushed as.
 */
public class JsonResponseFormatter implements ResponseFormatter {
    public final Map<String, String> elementMap = new LinkedHashMap<>();
    public final List<String> elements = new ArrayList<>();
    public final ResultWriter writer = new ResultWriter();
    private final RequestContext context;

    /** initData: the rows carry every field of their node (else only the element map). */
    public JsonResponseFormatter(RequestContext context, boolean initData) {
        this.context = context;
        // Every repeatelementxpath value of the input becomes one element, in the order given.
        elements.addAll(Arrays.asList(context.getInput().getAll("repeatelementxpath")));
        // With no repeat paths the whole answer is one element, the root "/json".
        if (elements.isEmpty()) {
            elements.add("/json");
        }
        writer.defineElements(elementMap, elements, initData);
    }

    /** Defines every element with all fields pushed. */
    public void initialize() {
        writer.defineElements(elementMap, elements, true);
    }

    @Override
    public void format(String body) throws ContextException {
        // A blank body gives no rows and no error, rather than failing the JSON parse.
        if (body.isBlank()) {
            return;
        }
        try {
            // Each row the writer builds goes straight to the context through emit.
            writer.write(new JSONTokener(body).nextValue(), context::emit);
        } catch (org.json.JSONException e) {
            // A parse error is reported as a ContextException, with the JSONException kept as its
            // cause.
            throw new ContextException("JSON", "The answer is not JSON: " + Strings.errorMessage(e), e);
        }
    }
}
