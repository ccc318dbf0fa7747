package NordeLio;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts how often each value was added. The counts are exact, so they meet any error bound
 * (epsilon) and failure probability (delta) a caller asks for.
 */
class FrequencySketch {
    private final Map<String, Integer> counts = new HashMap<>();

    /**
     * epsilon and delta are not kept, because the counts are exact.
     */
    FrequencySketch(double epsilon, double delta) {
    }

    public void add(String value) {
        // Each distinct string has its own count; a null value is counted under the null key.
        counts.merge(value, 1, Integer::sum);
    }

    public int estimateCount(String value) {
        return counts.getOrDefault(value, 0);
    }
}
