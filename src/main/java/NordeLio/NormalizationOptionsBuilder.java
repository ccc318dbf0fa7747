/*
 * Builds normalization options one by one; a later set call for the same option overrides an
 * earlier one.
 */
package NordeLio;

import java.util.EnumSet;
import java.util.Set;

/**
 * Builds NormalizationOptions one option at a time.
 */
public class NormalizationOptionsBuilder {
    private final Set<NormalizationOption> options = EnumSet.noneOf(NormalizationOption.class);

    public NormalizationOptionsBuilder set(NormalizationOption option, boolean on) {
        if (on) {
            options.add(option);
        } else {
            options.remove(option);
        }
        return this;
    }

    public NormalizationOptions build() {
        // The copy keeps later set calls from changing options that were already built.
        return new NormalizationOptions(EnumSet.copyOf(options));
    }
}
