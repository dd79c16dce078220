package text.compact;

/**
 * Compacts values into the range 1 through 127.
 */
public final class AsciiCompactor extends CodepointCompactor
{
    /**
     * The smallest value of the compacted range.
     */
    private static final int MIN_EXPANDED = 1;

    /**
     * The number of values in the compacted range.
     */
    private static final int RANGE = 127;

    /**
     * The maximum limit of supported codepoints.
     */
    private static final int LIMIT = MIN_EXPANDED + RANGE;

    /**
     * @return always returns 127.
     */
    public int getRange()
    {
        return RANGE;
    }


    /**
     * Wraps the value modulo 127 and shifts it up by one.
     *
     * @inheritDoc
     */
    public int compact (final int codepoint)
    {
        // Java's % can be negative, e.g. -1 % 127 is -1, which becomes 126 and then 127 after the
        // shift.
        int val = codepoint % RANGE;

        if (val < 0)
        {
            val += RANGE;
        }

        // Shifting up by one keeps zero out of this band, since zero is handled by the eleven-bit
        // compactor.
        val = val + 1;

        assert val > 0: "An expanded codepoint is always expected to be > 0";

        return val;
    }

    /**
     * Compacted values are all in the range [1, U+007F].
     *
     * @param codepoint the codepoint to compact
     *
     * @return true if codepoint is greater than or equal to MIN_EXPANDED and less than LIMIT.
     */
    public boolean canCompact (final int codepoint)
    {
        // The range is 1 through 127 inclusive.
        return codepoint >= MIN_EXPANDED && codepoint < LIMIT;
    }

    public int expand (final int codepoint)
    {
        // This maps 1 through 127 back to 0 through 126, the inverse of compact for inputs in that
        // range.
        return codepoint - 1;
    }
}
