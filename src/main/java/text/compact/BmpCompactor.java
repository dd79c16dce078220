package text.compact;

/**
 * Compacts Java codepoints within the Basic Multilingual Plane
 */
public final class BmpCompactor extends CodepointCompactor
{
    /**
     * The offset at which the compacted range of the Basic Multilingual Plane starts.
     */
    private static final int OFFSET = 0x800;

    /**
     * The compacted range.
     */
    private static final int RANGE = 0xF800;

    /**
     * The maximum limit of supported codepoints.
     */
    private static final int LIMIT = OFFSET + RANGE;

    /**
     * Proper modulo operation that makes sure negative values are not put in the compacted range. (Normal Java MOD
     * operator would allow that).
     *
     * @param  val      the value to compact
     * @param  modulus  the modulus operator to apply
     *
     * @return the value that is within modulus operator.
     */
    private static int modulo (int val, int modulus)
    {
        // Java's % keeps the sign of the dividend, e.g. -5 % 0xF800 is -5.
        val = val % modulus;
        if (val < 0)
        {
            // Continuing that example, -5 becomes 0xF7FB, and compact then returns 0xFFFB.
            val += modulus;
        }

        return val;
    }

    /**
     * The compacted range of values within the Basic Multilingual Plane, from 0x800 up to 0x10000.
     * @return 0xF800
     */
    public int getRange()
    {
        return RANGE;
    }

    /**
     * Wraps the value around the compacted range of the Basic Multilingual Plane.
     *
     * @inheritDoc
     */
    public int compact (final int codepoint)
    {
        // The result always lies in [0x800, 0xFFFF], the band forCodepoint sends here; e.g.
        // compact(0) is 0x800 and compact(0xF800) is also 0x800.
        return modulo(codepoint, RANGE) + OFFSET;
    }

    /**
     * Compacted codepoints are within the range [U+0800, U+FFFF].
     *
     * @param codepoint the codepoint to compact
     *
     * @return true if codepoint is greater than or equal to OFFSET and less than LIMIT.
     */
    public boolean canCompact (final int codepoint)
    {
        return codepoint >= OFFSET && codepoint < LIMIT;
    }

    /**
     * Restores the compacted codepoint to its non-compacted, re-expanded form.
     *
     * @inheritDoc
     */
    public int expand (final int codepoint)
    {
        // This is the inverse of compact only for inputs in [0x800, 0xFFFF]; no range check is
        // made.
        return codepoint - OFFSET;
    }
}
