/*
 * Splits the text at dots outside brackets and quotes into at most three parts. It fails on an
 * unclosed bracket or quote or on a blank part. The catalog is set only when there are three
 * parts, the schema when there are two or more, and the source is always the last part.
 */
package NordeLio;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a DefineTables specification: [catalog.][schema.]source, where a part may be written in
 * [brackets] or "quotes" to hold dots; the source is everything after the schema.
 */
public final class SpecParser {
    private SpecParser() {
    }

    public static TableSpecDefinition parse(String text) throws ContextException {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        char close = 0;
        for (char c : text.trim().toCharArray()) {
            if (close != 0) {
                // Inside brackets or quotes, every character, dots included, is kept until the
                // matching closing character.
                close = c == close ? 0 : close;
            } else if (c == '[' || c == '"') {
                close = c == '[' ? ']' : '"';
            } else if (c == '.' && parts.size() < 2) {
                parts.add(part.toString());
                part.setLength(0);
                continue;
            }
            part.append(c);
        }
        parts.add(part.toString());
        if (close != 0 || parts.stream().anyMatch(String::isBlank)) {
            throw ErrorFactory.create("DefineTables", "The table specification [{0}] is not valid.", text);
        }
        String source = parts.get(parts.size() - 1);
        return new TableSpecDefinition(parts.size() == 3 ? unquote(parts.get(0)) : null,
            parts.size() > 1 ? unquote(parts.get(parts.size() - 2)) : null, source);
    }

    private static String unquote(String name) {
        return Strings.normalize(name.trim(), true);
    }
}
