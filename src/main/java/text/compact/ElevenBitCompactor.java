package text.compact;

/**
 * Compacts values into zero or the range 127 through 2047, the values that fit in eleven bits above ASCII.
 */
public final class ElevenBitCompactor extends CodepointCompactor
{
    private static final int BOUNDARY = 0x007F;

    /** The compacted range. */
    private static final int RANGE = 0x781;

    /** The maximum limit of supported codepoints. */
    private static final int LIMIT = 0x800;

    /**
     * @return always returns 0x781
     */
    public int getRange()
    {
        return RANGE;
    }

    /**
     * Wraps the value modulo RANGE and shifts it above BOUNDARY; a remainder of zero stays zero.
     *
     * @param codepoint the codepoint to compact
     *
     * @return zero or a value within [BOUNDARY, LIMIT)
     */
    public int compact (final int codepoint)
    {
        // Any multiple of 0x781 maps to zero, e.g. compact(0x781) is 0. Otherwise the result lies
        // in 0x80 through 0x7FF, e.g. compact(1) is 0x80.
        int val = codepoint % RANGE;

        if (val == 0)
        {
            val = 0;
        }
        else
        {
            // Negative remainders are folded up before the shift, e.g. -1 becomes 0x780 and then
            // 0x7FF.
            if (val < 0)
            {
                val += RANGE;
            }

            val += BOUNDARY;

            assert val >= BOUNDARY: "An expanded 11-bit code point should be greater than 127";
        }

        return val;
    }

    /**
     * Accepts zero and the values U+0080 through U+07FF.
     *
     * @inheritDoc
     */
    public boolean canCompact (final int codepoint)
    {
        // Zero is accepted, 1 through 0x7F are rejected, and 0x80 through 0x7FF are accepted.
        boolean canCompact = codepoint >= 0 && (codepoint <= 0 || codepoint >= BOUNDARY + 1) && codepoint < LIMIT;

        return canCompact;
    }


    public int expand (final int codepoint)
    {
        int val;

        if (codepoint == 0)
        {
            // zero is kept as zero
            val = 0;
        }
        else
        {
            // This maps 0x80 through 0x7FF to 1 through 0x780.
            val = codepoint - BOUNDARY;

            assert val > 0: "A compacted codepoint is always expected to be > 0";
        }

        return val;
    }
}
