package app.secure;

/**
 * Told when readers come in range and when none is left.
 */
public interface ReaderRangeListener {
    /**
     * Neither call names the readers. Both only report the state.
     */
    void onNoReadersInRange();
    void onReadersInRange();
}
