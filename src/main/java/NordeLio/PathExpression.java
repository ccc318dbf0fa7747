package NordeLio;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A path mask in a small XPath subset, or a literal. A path is absolute ("/a/b"; "$" is the
 * document and "$/a" the same as "/a") or, when a prefix is set, relative to that prefix. A step is
 * a name, "*" for any name, a name with a position such as "[i]" or "[2]" (not checked), or
 * "[@name]" for the attribute or JSON property name; "//" stands for any number of levels. A name
 * with a namespace prefix makes the path namespace-aware. A literal is quoted ('x' or "x"), a
 * number, or, in lenient mode, any other text.
 * Token types: 0 a path, 1 a namespace-aware path, 2 a quoted literal, 3 a number, 4 other text.
 */
class PathExpression {
    private boolean lenient;
    private String prefix = "";
    private int tokenType;
    private String tokenText;
    private final List<String> steps = new ArrayList<>();
    private Pattern pattern;

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix == null ? "" : prefix;
    }

    /**
     * parse clears neither steps nor tokenType, and a literal leaves the old pattern in place, so
     * call this between masks. lenient and prefix are kept.
     */
    public void initialize() {
        tokenType = 0;
        tokenText = null;
        steps.clear();
        pattern = null;
    }

    /** Parses a mask; text that is neither a path nor a literal throws IllegalArgumentException unless lenient. */
    public void parse(String mask) {
        // mask must be non-null.
        String m = mask.trim();
        tokenText = m;
        char first = m.isEmpty() ? 0 : m.charAt(0);
        // Quotes must match at both ends, and the mask needs two or more characters, so a lone
        // quote is not a literal.
        if (m.length() >= 2 && (first == '\'' || first == '"') && m.charAt(m.length() - 1) == first) {
            tokenType = 2;
            return;
        }
        // Only an optional sign, digits and an optional fraction count as a number; "1.", ".5" and
        // "1e3" go on as paths or text.
        if (m.matches("[-+]?\\d+(\\.\\d+)?")) {
            tokenType = 3;
            return;
        }
        String path;
        if (first == '/' || first == '$') {
            // Worked: "$/a" becomes "/a". A bare "$" or "/" leaves no steps and compiles to an
            // empty pattern that matches only an empty path.
            path = m.substring(first == '$' ? 1 : 0);
        } else if (!prefix.isEmpty()) {
            // Worked: prefix "/root" with mask "a" gives "/root/a".
            path = prefix + "/" + m;
        } else if (lenient) {
            tokenType = 4;
            return;
        } else {
            throw new IllegalArgumentException("Not a path: " + mask);
        }
        StringBuilder regex = new StringBuilder();
        // The limit -1 keeps empty parts, so "a//b" splits into "a", "" and "b".
        String[] parts = path.startsWith("/") ? path.substring(1).split("/", -1) : path.split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            int bracket = part.indexOf('[');
            String name = bracket < 0 ? part : part.substring(0, bracket);
            // A bare attribute step such as "[@id]" takes "@id" as its name; a missing ']' takes
            // the rest of the part.
            if (name.isEmpty() && bracket >= 0 && part.startsWith("[@")) {
                name = part.substring(1, part.indexOf(']') < 0 ? part.length() : part.indexOf(']'));
            }
            if (name.isEmpty()) {
                if (i < parts.length - 1) {
                    regex.append("(/[^/]+)*");
                }
                continue;
            }
            // One prefixed name makes the whole path namespace-aware.
            if (name.indexOf(':') >= 0) {
                tokenType = 1;
            }
            // The step keeps its brackets, but only the name before '[' goes into the regex, so
            // positions never affect matching.
            steps.add(part);
            // Quoting keeps dots and other regex characters in names literal.
            regex.append('/').append(name.equals("*") ? "[^/]+" : Pattern.quote(name));
        }
        pattern = Pattern.compile(regex.toString());
    }

    public int getTokenType() {
        return tokenType;
    }

    public String getTokenText() {
        return tokenText;
    }

    /** Whether an element path such as "/json/value" is on this path; a literal matches none. */
    public boolean matches(String path) {
        // The whole path must match, not just a part of it.
        return pattern != null && pattern.matcher(path).matches();
    }

    public int getStepCount() {
        return steps.size();
    }

    public String getStep(int index) {
        return steps.get(index);
    }
}
