package text.compact;

/**
 * Compacts Java codepoints outside of the Basic Multilingual Plane.
 */
public final class SupplementaryCompactor extends CodepointCompactor
{
    /**
     * The first supplementary code point, where the compacted range starts.
     */
    private static final int OFFSET = Character.MIN_SUPPLEMENTARY_CODE_POINT;


    /**
     * The 2<sup>20</sup> range of supplementary code points.
     */
    private static final int RANGE = 0x100000;


    /** The maximum limit of supported codepoints (0x110000). */
    private static final int LIMIT = 0x110000;


    /**
     * @return 0x100000
     */
    public int getRange()
    {
        return RANGE;
    }


    @Override
    /**
     * Re-expresses the value as a codepoint within U+10000-U+10FFFF.
     */

    public int compact (final int codepoint)
    {
        // Negative remainders are folded up so the result stays in U+10000 through U+10FFFF, e.g.
        // compact(-1) is 0x10FFFF.
        int val = codepoint % RANGE;

        if (val < 0)
        {
            val += RANGE;
        }

        val = val + OFFSET;

        return val;
    }

    /**
     * Supplementary codepoints are within the range [U+10000, U+10FFFF].
     *
     * @param codepoint the codepoint to compact
     *
     * @return true if codepoint is greater than or equal to OFFSET and less than OFFSET + RANGE.
     */
    public boolean canCompact (final int codepoint)
    {
        return codepoint >= OFFSET && codepoint < OFFSET + RANGE;
    }

    public int expand (final int codepoint)
    {
        // The check only runs with assertions enabled; otherwise a smaller input gives a negative
        // result.
        assert codepoint >= OFFSET : "A pre-compacted codepoint should be greater than 65536";

        return codepoint - OFFSET;
    }
}
