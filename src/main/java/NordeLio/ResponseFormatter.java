package NordeLio;

/**
 * Turns the body of an answer into the rows of the op's context.
 */
public interface ResponseFormatter {
    /**
     * body is never null when RestQueryBase calls it. A missing body arrives as "".
     */
    void format(String body) throws ContextException;
}
