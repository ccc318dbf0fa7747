package NordeLio;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * String helpers shared by the whole driver. All are null-safe where a caller passes a value that
 * may be missing.
 */
public final class Strings {
    private Strings() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** a unless it is empty, else b. */
    public static String ifEmpty(String a, String b) {
        return isEmpty(a) ? b : a;
    }

    /** Case-insensitive and null-safe; two nulls are equal. */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean equalsExactly(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean contains(String[] values, String s, boolean ignoreCase) {
        if (values == null) {
            return false;
        }
        for (String v : values) {
            if (ignoreCase ? equalsIgnoreCase(v, s) : equalsExactly(v, s)) {
                return true;
            }
        }
        return false;
    }

    /** Case-insensitive, as SQL keywords and names are. */
    public static boolean contains(String[] values, String s) {
        return contains(values, s, true);
    }

    /** Whether text contains sub. */
    public static boolean contains(String text, String sub, boolean ignoreCase) {
        if (text == null || sub == null) {
            return false;
        }
        // Locale.ROOT keeps case folding the same whatever the default locale is; in a Turkish
        // locale, for example, "I" does not lower to "i".
        return ignoreCase ? text.toLowerCase(Locale.ROOT).contains(sub.toLowerCase(Locale.ROOT)) : text.contains(sub);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        // An empty prefix matches any non-null s.
        if (s == null || prefix == null || s.length() < prefix.length()) {
            return false;
        }
        return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    /**
     * Accepts true/yes/1/on and false/no/0/off in any case around white space; any other text,
     * null or empty gives dflt.
     */
    public static boolean toBoolean(String s, boolean dflt) {
        if (isEmpty(s)) {
            return dflt;
        }
        String v = s.trim();
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1") || v.equalsIgnoreCase("on")) {
            return true;
        }
        if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equals("0") || v.equalsIgnoreCase("off")) {
            return false;
        }
        return dflt;
    }

    /**
     * Null, empty or unparsable text, a value past int range included, gives dflt instead of
     * throwing.
     */
    public static int toInt(String s, int dflt) {
        try {
            return isEmpty(s) ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** The integer value of s; a value that is not an integer throws NumberFormatException. */
    public static int parseInt(String s) {
        if (s == null) {
            throw new NumberFormatException("null");
        }
        // White space around the number is allowed: " 42 " gives 42.
        return Integer.parseInt(s.trim());
    }

    public static boolean isInteger(String s) {
        // Only an optional sign and digits pass: "12.0" and "1e3" are false. A digit run past int
        // range still passes, and parseInt then throws on it.
        return !isEmpty(s) && s.trim().matches("[-+]?\\d+");
    }

    /** The number in s, dflt when s is empty; text that is not a number throws. */
    public static double toDouble(String s, double dflt) throws ContextException {
        if (isEmpty(s)) {
            return dflt;
        }
        try {
            // Double.parseDouble also takes forms such as "1e3", "NaN" and "Infinity".
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new ContextException("500", "[" + s + "] is not a valid number.");
        }
    }

    public static BigDecimal toDecimal(String s, BigDecimal dflt) {
        try {
            return isEmpty(s) ? dflt : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public static String fromDecimal(BigDecimal d) {
        // Stripping first then printing plain keeps exponent form out: "100.00" gives "100", not
        // "1E+2".
        return d == null ? null : d.stripTrailingZeros().toPlainString();
    }

    public static String valueOf(int i) {
        return String.valueOf(i);
    }

    public static String valueOf(boolean b) {
        return String.valueOf(b);
    }

    /** The simple class name of an object, used as the source of its errors. */
    public static String nameOf(Object o) {
        return o == null ? "" : o.getClass().getSimpleName();
    }

    /** The message of an error, or its class name when it has none. */
    public static String errorMessage(Throwable e) {
        if (e == null) {
            return "";
        }
        String m = e.getMessage();
        // The fallback is the full class name, unlike nameOf, which gives the simple name.
        return isEmpty(m) ? e.getClass().getName() : m;
    }

    /**
     * Replaces {0}, {1}... by the arguments as plain text. Unlike MessageFormat this keeps
     * apostrophes and leaves unknown placeholders as they are.
     */
    public static String format(String pattern, Object... args) {
        // With no arguments the pattern comes back untouched, placeholders included.
        if (pattern == null || args == null || args.length == 0) {
            return pattern;
        }
        StringBuilder sb = new StringBuilder(pattern.length() + 16);
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int close = c == '{' ? pattern.indexOf('}', i) : -1;
            // Only braces holding digits alone are placeholders; "{}" and "{a}" are copied as
            // text. A digit run past int range throws NumberFormatException.
            if (close > i + 1 && pattern.substring(i + 1, close).matches("\\d+")) {
                int n = Integer.parseInt(pattern.substring(i + 1, close));
                // An index past the arguments is copied literally: with one argument x, "{0}-{1}"
                // gives "x-{1}". A null argument is written as "null".
                if (n < args.length) {
                    sb.append(args[n]);
                    i = close + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /** Splits on a separator, keeping empty pieces (also trailing ones). */
    public static String[] split(String s, String separator) {
        return split(s, false, separator);
    }

    /** Splits on a separator; removeEmpty drops the empty pieces. Each piece is trimmed. */
    public static String[] split(String s, boolean removeEmpty, String separator) {
        // Null gives an empty array, while "" gives one empty piece unless removeEmpty is set.
        if (s == null) {
            return new String[0];
        }
        List<String> parts = new ArrayList<>();
        int start = 0;
        while (true) {
            // An empty separator never splits; the whole trimmed text is one piece. For example,
            // split("a, ,b,", ",") gives a, "", b, "", and with removeEmpty it gives a, b.
            int at = separator.isEmpty() ? -1 : s.indexOf(separator, start);
            String piece = (at < 0 ? s.substring(start) : s.substring(start, at)).trim();
            if (!removeEmpty || piece.length() > 0) {
                parts.add(piece);
            }
            if (at < 0) {
                break;
            }
            start = at + separator.length();
        }
        return parts.toArray(new String[0]);
    }

    public static String[] split(String s, boolean removeEmpty, char separator) {
        return split(s, removeEmpty, String.valueOf(separator));
    }

    /** s without the character c at either end. */
    public static String trimChar(String s, char c) {
        if (s == null) {
            return null;
        }
        int start = 0;
        int end = s.length();
        // Both loops stop at start, so a string made only of c gives "".
        while (start < end && s.charAt(start) == c) {
            start++;
        }
        while (end > start && s.charAt(end - 1) == c) {
            end--;
        }
        return s.substring(start, end);
    }

    public static String trimEndChar(String s, char c) {
        if (s == null) {
            return null;
        }
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == c) {
            end--;
        }
        return s.substring(0, end);
    }

    /** s without white space at its end; null stays null. */
    public static String rtrim(String s) {
        return s == null ? null : s.replaceAll("\\s+$", "");
    }

    public static String replace(String s, String find, String with) {
        return s == null ? null : s.replace(find, with);
    }

    /** A name compared without case and, with unquote, without its quotes or brackets. */
    public static String normalize(String name, boolean unquote) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        // Only one pair is removed, and only when both ends match: "[a" stays as it is and "[[a]]"
        // gives "[a]".
        if (unquote && n.length() >= 2) {
            char f = n.charAt(0);
            char l = n.charAt(n.length() - 1);
            if ((f == '[' && l == ']') || (f == '"' && l == '"') || (f == '`' && l == '`')) {
                n = n.substring(1, n.length() - 1);
            }
        }
        return n.toLowerCase(Locale.ROOT);
    }

    public static String normalize(String name) {
        return normalize(name, false);
    }

    /** A path with forward slashes and no doubled ones. */
    public static String normalizePath(String path) {
        // Every run of slashes collapses, a leading "//" included: "a\\\\b" gives "a/b".
        return path == null ? null : path.replace('\\', '/').replaceAll("/{2,}", "/");
    }

    /** A JSON string literal of s, with its quotes when quote is true. */
    public static String quoteJson(String s, boolean quote) {
        if (s == null) {
            // Null gives the bare JSON literal null, without quotes even when quote is true.
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return quote ? "\"" + sb + "\"" : sb.toString();
    }

    public static String xmlEscape(String s) {
        if (s == null) {
            return null;
        }
        // "&" is replaced first so that the "&" of the entities added after it is not escaped
        // again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    public static String base64UrlEncode(String s) {
        return base64UrlEncodeBytes(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String base64UrlEncodeBytes(byte[] bytes) {
        // Uses the URL-safe alphabet ('-' and '_') without '=' padding: "ab" gives "YWI".
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** A resource of the driver's jar. */
    public static URL loadResource(String name) {
        // Class.getResource reads the name relative to this package unless it starts with '/'; it
        // gives null when nothing is found.
        return Strings.class.getResource(name);
    }

    public static void sort(String[] values, Comparator<String> order) {
        // Sorts the array in place; a null order sorts in natural order.
        Arrays.sort(values, order);
    }

    public static List<String> keys(Map<String, ?> map) {
        // A copy, so changing the list leaves the map as it is.
        return new ArrayList<>(map.keySet());
    }

    /** Adds to target the values it does not hold yet. */
    public static void appendAll(List<String> target, List<String> values) {
        for (String v : values) {
            // contains uses equals, so case matters. A value repeated in values is added once.
            if (!target.contains(v)) {
                target.add(v);
            }
        }
    }

    /** Waits ms milliseconds on the monitor of lock. */
    public static void pause(Object lock, int ms) {
        synchronized (lock) {
            try {
                // ms 0 waits until notified with no time limit, and a negative ms throws. The wait
                // may also end early on notify.
                lock.wait(ms);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so that callers can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The URI with its "." and ".." segments resolved; text that is not a URI is kept as it is. */
    public static String normalizeUri(String uri) {
        try {
            // "a/./b/../c" gives "a/c".
            return uri == null ? null : new URI(uri).normalize().toString();
        } catch (URISyntaxException e) {
            return uri;
        }
    }

    /** s from index start on; "" when start is past its end. */
    public static String substring(String s, int start) {
        // s must not be null and start must not be negative; both throw.
        return start >= s.length() ? "" : s.substring(start);
    }

    /** The date in text read with a Java pattern (any known form when empty), or dflt when text is empty. */
    public static DateTimeValue parseDate(String text, DateTimeValue dflt, String pattern) throws ContextException {
        return isEmpty(text) ? dflt : DateTimeValue.parse(text, pattern);
    }

    /** The text shown for a value: null as "", anything else as its toString. */
    public static String toDisplayString(Object value) {
        return value == null ? "" : value.toString();
    }

    /** Copies every attribute of from into to; with keepExisting, attributes to already has stay. */
    public static void copyItems(ExcelRowData from, ExcelRowData to, boolean keepExisting) {
        for (String name : from.getNames()) {
            if (keepExisting && to.count(name) > 0) {
                continue;
            }
            // Removing first makes the values of from replace those of to instead of adding to
            // them.
            to.remove(name);
            for (String v : from.getAll(name)) {
                to.add(name, v);
            }
        }
    }
    /** The text of a value, or null for null. */
    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    /** A name fit for an identifier: runs of other characters than letters, digits and '_' become '_'. */
    public static String cleanName(String name) {
        // Unicode letters and digits are kept: "a b-c" gives "a_b_c", and blank or null gives "_".
        String clean = name == null ? "" : name.trim().replaceAll("[^\\p{L}\\p{N}_]+", "_");
        return clean.isEmpty() ? "_" : clean;
    }

    /** The form a connection property name is compared in. */
    public static String normalizeKey(String name) {
        // Lower-cased with the default locale, unlike normalize, which uses Locale.ROOT.
        return name == null ? null : name.trim().toLowerCase();
    }

    /** A currency text as a plain number: "$1,234.50" gives "1234.50", "(5.00)" gives "-5.00". */
    public static String parseCurrency(String value) {
        if (isEmpty(value)) {
            return value;
        }
        // A '-' anywhere, or both parentheses, makes the result negative.
        boolean negative = value.contains("-") || (value.contains("(") && value.contains(")"));
        // Only digits and dots are kept, so every other character is dropped, commas included.
        String digits = value.replaceAll("[^0-9.]", "");
        // Text with no digit or dot, such as "N/A", comes back unchanged.
        return digits.isEmpty() ? value : (negative ? "-" : "") + digits;
    }

    /** The certificate store type: a number, or PFXFILE/PKCS12FILE (2); 0 when unknown. */
    public static int parseStoreType(String type) {
        if (isInteger(type)) {
            return parseInt(type);
        }
        return equalsIgnoreCase(type, "PFXFILE") || equalsIgnoreCase(type, "PKCS12FILE") ? 2 : 0;
    }

    /**
     * Sets the answer format of a request item (format, rootpath, rowpath, columnpath, valuepath,
     * matchmode, and the optional filter and sort paths) where the item has none yet.
     */
    public static void applyFormatOptions(ExcelRowData item, String rootPath, String rowPath, String columnPath,
            String valuePath, String matchMode, String filterPath, String sortPath, String format) {
        String[] names = {"rootpath", "rowpath", "columnpath", "valuepath", "matchmode", "filterpath", "sortpath", "format"};
        String[] values = {rootPath, rowPath, columnPath, valuePath, matchMode, filterPath, sortPath, format};
        for (int i = 0; i < names.length; i++) {
            // Null arguments are skipped and values already on the item are kept, so the item's
            // own settings win.
            if (values[i] != null && item.count(names[i]) == 0) {
                item.set(names[i], values[i]);
            }
        }
    }

    /** An error with its causes and where they were thrown (its stack trace). */
    public static String describe(Throwable e) {
        StringWriter text = new StringWriter();
        // printStackTrace includes the chain of causes.
        e.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    /** The message of an error's cause, or "" when it has none. */
    public static String errorDetail(Throwable e) {
        return e.getCause() == null ? "" : errorMessage(e.getCause());
    }
}
