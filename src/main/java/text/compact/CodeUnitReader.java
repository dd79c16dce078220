package text.compact;

/**
 * Iterates over the UTF-16 code units of a string, one char at a time.
 */
public final class CodeUnitReader
{
    /**
     * The start value for non-surrogate code units.
     */
    public static final int NON_SURROGATE_START = 0xE000;

    public static final int LOW_SURROGATE_START = 0xDC00;
    public static final int LOW_SURROGATE_BASE = LOW_SURROGATE_START;

    /**
     * The start value for high-surrogate code units.
     */
    public static final int HIGH_SURROGATE_START = 0xD800;

    /** The index within the string of the next code unit to read. */
    private int index;

    /** The sequence being read. */
    public final String text;

    /** The cached length of the sequence being read. */
    public final int length;

    /**
     * Creates a code unit reader over the given string.
     *
     * @param cs the character sequence to read.
     */
    public CodeUnitReader(final String cs)
    {
        text = cs;
        length = cs.length();
    }

    /**
     * Returns the next code unit and advances the reader.
     */
    public int nextCodeUnit()
    {
        // This throws StringIndexOutOfBoundsException if called after hasNext returns false.
        int codeUnit = text.charAt(index);
        index++;

        // A char is already 0 through 0xFFFF, so this mask leaves the value unchanged.
        return codeUnit & 0xFFFF;
    }


    public boolean hasNext()
    {
        // The length is fixed at construction, so the reader walks each char exactly once.
        return index < length;
    }
}
