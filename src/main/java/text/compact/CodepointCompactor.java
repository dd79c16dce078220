package text.compact;

/**
 * Handles compacting and expanding a Java codepoint as an int value.
 */
public abstract class CodepointCompactor
{
    /**
     * Compacts values into the range 1 through 127 (modulo 127, offset by one).
     */
    public static final CodepointCompactor ASCII_COMPACTOR = new AsciiCompactor();

    /**
     * Compacts values into 0 or the range 127 through 2047 (modulo 1921, offset by 127, with zero kept as zero).
     */
    public static final CodepointCompactor ELEVEN_BIT_COMPACTOR = new ElevenBitCompactor();

    /**
     * Compacts values into the range 0x800 through 0xFFFF of the Basic Multilingual Plane.
     */
    public static final CodepointCompactor BMP_COMPACTOR = new BmpCompactor();

    /**
     * Returns a compactor for compacting the given code point. Zero and values using bits 0x780 (but none of 0xF800)
     * use the eleven-bit compactor, values using any of the bits 0xF800 use the BMP compactor, and the remaining ASCII
     * values use the ASCII compactor.
     *
     * @param codepoint code unit to compact.
     * @return a CodepointCompactor for the given code point
     */
    public static CodepointCompactor forCodepoint(final int codepoint)
    {
        // The input is read as a single UTF-16 code unit (0 through 0xFFFF), so the three bands
        // below cover every value, e.g. 0x41 goes to ASCII, 0x100 to eleven-bit and 0x900 to BMP.
        CodepointCompactor result;

        // Zero must be tested first, because it sets no bits and would otherwise fall through to
        // the ASCII compactor, whose output is never zero.
        if (codepoint == 0)
        {
            // zero is handled by the eleven-bit compactor, which keeps it as zero
            result = ELEVEN_BIT_COMPACTOR;
        }
        else if ((codepoint & 0xF800) != 0)
        {
            // Checked before 0x0780 so that a value like 0x0F80, which sets bits in both masks,
            // goes to the BMP band.
            result = BMP_COMPACTOR;
        }
        else if ((codepoint & 0x0780) != 0)
        {
            result = ELEVEN_BIT_COMPACTOR;
        }
        else
        {
            // Only 1 through 0x7F reach here, which is exactly what the ASCII compactor produces,
            // so decoding keeps each character in its own band.
            result = ASCII_COMPACTOR;
        }

        return result;
    }

    /**
     * Returns the range of this compactor.
     *
     * @return the range of this compactor.
     */
    public abstract int getRange();

    /**
     * Re-expresses a value as a codepoint within the compacted range of this compactor.
     *
     * @param codepoint the codepoint to compact
     * @return a value within the compacted range.
     */
    public abstract int compact(int codepoint);

    /**
     * Indicates whether a code point lies within the compacted range of this compactor.
     *
     * @param codepoint the codepoint to compact
     * @return true if codepoint is within the compacted range.
     */
    public abstract boolean canCompact(final int codepoint);

    /**
     * Re-expands a codepoint from a compacted value by removing this compactor's offset.
     *
     * @param codepoint the compacted codepoint to reexpand.
     * @return the re-expanded codepoint.
     */
    public abstract int expand(int codepoint);
}
