package NordeLio;

import java.util.EnumSet;
import java.util.Set;

/**
 * The normalizations to apply to a statement.
 */
public final class NormalizationOptions {
    private final Set<NormalizationOption> options;

    /**
     * The set is kept as given, not copied; the builder hands over its own copy.
     */
    public NormalizationOptions(Set<NormalizationOption> options) {
        this.options = options;
    }

    /** The options named in a comma list (any case; unknown names are skipped); null for none. */
    public static NormalizationOptions parse(String names) {
        Set<NormalizationOption> set = EnumSet.noneOf(NormalizationOption.class);
        for (String n : Strings.split(names, true, ",")) {
            for (NormalizationOption o : NormalizationOption.values()) {
                if (o.name().equalsIgnoreCase(n)) {
                    set.add(o);
                }
            }
        }
        // Text naming no known option gives null rather than an empty set. Callers must treat null
        // as none, as Query.normalize does.
        return set.isEmpty() ? null : new NormalizationOptions(set);
    }

    /**
     * Requires a non-null set; an instance built with null fails here.
     */
    public boolean has(NormalizationOption option) {
        return options.contains(option);
    }
}
