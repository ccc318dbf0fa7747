package NordeLio;

/**
 * Matches the elements of a document being read against a path mask. The reader walks the
 * document and, for the element it enters, asks matches(name, depth); the names of the enclosing
 * elements come from its MatchSource. A mask may also be a literal instead of a path, which is
 * then the value itself: matchValue("##value"). Subclasses parse masks in their own syntax.
 */
abstract class PathMatcherBase {
    /** The reader's open elements: the qualified name at each depth, 0 being the outermost. */
    interface MatchSource {
        String getName(int depth);
    }

    /** Counts the characters of the values taken. */
    interface ByteCounter {
        void add(int count);
    }

    private final MatchSource source;
    private final ByteCounter bytesUsed;

    /**
     * The counter may be null, in which case values are not counted.
     */
    PathMatcherBase(MatchSource source, int logLevel, ByteCounter bytesUsed) throws Exception {
        this.source = source;
        this.bytesUsed = bytesUsed;
    }

    /**
     * The path of an element: the names of its first depth enclosing elements, then its own, each
     * after a '/'. Without nsAware the names lose their namespace prefixes.
     */
    protected String buildPath(String name, int depth, boolean nsAware) {
        StringBuilder path = new StringBuilder();
        // depth is the number of enclosing elements. Worked: "json" and "items" at depths 0 and 1,
        // with name "value" and depth 2, give "/json/items/value".
        for (int i = 0; i < depth; i++) {
            path.append('/').append(localName(source.getName(i), nsAware));
        }
        return path.append('/').append(localName(name, nsAware)).toString();
    }

    private static String localName(String name, boolean nsAware) {
        // Cuts up to the first ':', so "a:b" becomes "b"; a name without ':' stays whole because
        // indexOf gives -1.
        return nsAware ? name : name.substring(name.indexOf(':') + 1);
    }

    /** The value taken from a matched element's text; its length is counted. */
    protected String getValue(String text) {
        // This counts UTF-16 characters, not encoded bytes; null text counts nothing.
        if (text != null && bytesUsed != null) {
            bytesUsed.add(text.length());
        }
        return text;
    }

    protected abstract String normalizeMask(String mask);

    /** The literal of a literal mask, for the path "##value"; null otherwise. */
    protected abstract String matchValue(String path) throws Exception;

    /** Whether the element name, at depth (1 for the outermost), is on the mask's path. */
    protected abstract boolean matches(String name, int depth);

    protected abstract void reset(boolean all) throws Exception;

    protected abstract int getStepCount();

    protected abstract String getStep(int index);

    /** Prepares a mask under a base path; returns {namespace aware, no steps (a literal)}. */
    protected abstract boolean[] prepare(String prefix, String mask);
}
