package NordeLio;

/**
 * A comparison operator of a condition built in code, with its SQL text.
 */
public enum CompareOperator {
    /**
     * Only equality is built in code; parsed conditions carry their operator as text.
     */
    EQUAL("=");

    final String text;

    CompareOperator(String text) {
        this.text = text;
    }
}
