package NordeLio;

import java.util.Arrays;

/**
 * Base of the feed writers. A writer takes a feed's events through the on* methods, keeps a
 * format for each aspect announced so far and answers parameters by name.
 */
abstract class FeedWriterBase {
    /** The state of the element being written. */
    static class ElementState {
    }

    /** Writes the values of one aspect as text. */
    interface Aspect {
        /**
         * Turns one raw value of the aspect into its text.
         */
        String format(long value);
    }

    /** A get (no value) or a set of a parameter. */
    static class ParameterRequest {
        private final String name;
        private final String value;

        ParameterRequest(String name, String value) {
            this.name = name;
            this.value = value;
        }

        boolean matches(String parameter) {
            return name.equalsIgnoreCase(parameter);
        }

        boolean isGet() {
            // A null value marks a get; an empty string is still a set.
            return value == null;
        }

        int getInt() {
            // Trims before parsing, so " 5 " gives 5. A get (null value) throws
            // NullPointerException, and non-numeric text throws NumberFormatException.
            return Integer.parseInt(value.trim());
        }
    }

    protected final XmlWriter output;
    protected byte[] defaultEncodingBytes = new byte[0];
    protected Aspect[] aspects = new Aspect[0];
    private long offset;

    FeedWriterBase(Object listener, Object props) {
        output = new XmlWriter(this, props);
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void shutdown(boolean success) {
        // Disposes the output whether or not the feed succeeded.
        output.dispose();
    }

    public abstract void reset() throws DecodeException;

    public abstract void setLanguage(String value);

    public abstract String getLanguage();

    public abstract void setBaseUri(String value);

    public abstract String getBaseUri();

    /** The answer to a parameter no writer knows is null. */
    protected String handleParameter(ParameterRequest request) throws DecodeException {
        // Writers override this for the names they know and return null for the rest.
        return null;
    }

    public abstract void onStatus(int code, String text);

    public abstract void onEntry(String id, int index, String title, String content);

    /** Announces an aspect; its values are written as plain integers. */
    public void onAspect(int index, String name) {
        // Grows the array to index + 1. For example, index 3 on an empty array gives length 4,
        // with slots 0 to 2 null until announced.
        if (index >= aspects.length) {
            aspects = Arrays.copyOf(aspects, index + 1);
        }
        // Replaces any format set earlier for the same index.
        aspects[index] = value -> Long.toString(value);
    }

    public abstract void onAspectEnd(int index);

    public abstract void onValue(int index, long value, byte[] extra);

    public abstract void onAspectStart(int index);

    public abstract void onText(int index, String text);

    public abstract void onProperty(String name, String value);

    public abstract void onFlags(String name, boolean[] flags);

    public abstract void onSource(String name, String url, String options, String latency, String version, boolean requestAll);

    public abstract void onNamedValue(String name, int index, String value);

    public abstract void onTag(int offset, String name, String tag);
}
