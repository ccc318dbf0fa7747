package NordeLio;

/**
 * Number arguments of the script formatters.
 */
public final class NumberParser {
    private NumberParser() {
    }

    /** Parses text into result[0]; false when the text is not a number. */
    public static boolean tryParse(String text, double[] result) {
        if (Strings.isEmpty(text)) {
            return false;
        }
        try {
            // Surrounding spaces are trimmed. Double.parseDouble also takes forms such as "1e3"
            // (1000.0) and "Infinity", and the latter is accepted here.
            result[0] = Double.parseDouble(text.trim());
            return !Double.isNaN(result[0]);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean tryParse(String text, float[] result) {
        double[] value = new double[1];
        if (!tryParse(text, value)) {
            return false;
        }
        // Narrowing loses precision, and a value beyond the float range becomes infinite; for
        // example, 1e39 gives Infinity.
        result[0] = (float) value[0];
        return true;
    }

    /** Always throws: the argument of the named formatter is not a number. */
    public static void invalidNumber(String function, String text) throws ContextException {
        throw ErrorFactory.create(function, "The value [{0}] is not a valid number.", text);
    }
}
