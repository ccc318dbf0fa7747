package NordeLio;

/**
 * An op: what the script's rsb:call and rsb:push run, and what a context runs as a sub-request.
 * process reads the context's input and writes rows to its output.
 */
public interface RequestSource {
    void process(RequestContext context) throws ContextException;

    /**
     * May return null, as the ops here do.
     */
    String getDescription();
}
