package NordeLio;

/**
 * Told of each change a normalization makes.
 */
public interface NormalizationListener {
    /**
     * before is the expression as it was; after is the expression put in its place.
     */
    void normalized(Expression before, Expression after);
}
