package NordeLio;

/**
 * How JsonBuilder writes a value: quoted text, or a bare number.
 */
public enum JsonValueType {
    /**
     * A NUMBER value must parse as a BigDecimal, or JsonBuilder.put throws.
     */
    STRING, NUMBER
}
