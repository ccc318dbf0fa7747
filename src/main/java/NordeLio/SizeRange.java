package NordeLio;

/**
 * Allowed sizes in bits: min to max in steps of step (step 0: min only).
 */
class SizeRange
{
    final int min;
    final int max;
    final int step;

    SizeRange(int min, int max, int step)
    {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    boolean contains(int bits)
    {
        // For example, min 128, max 256 and step 64 allow 128, 192 and 256.
        return step == 0 ? bits == min : bits >= min && bits <= max && (bits - min) % step == 0;
    }
}
