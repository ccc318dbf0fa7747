package NordeLio;

/**
 * A link of the chain that normalizes statements before they are rewritten; each hands the
 * statement to the next.
 */
public abstract class QueryNormalizer {
    /**
     * The link this one hands its statement to; fixed at construction.
     */
    protected final QueryNormalizer next;
    protected Logger logger;
    protected String source;

    protected QueryNormalizer(QueryNormalizer next) {
        this.next = next;
    }

    /**
     * logger and source stay null until this is called.
     */
    public void setLogger(Logger logger, String source) {
        this.logger = logger;
        this.source = source;
    }

    public abstract Query normalize(Query query);
}
