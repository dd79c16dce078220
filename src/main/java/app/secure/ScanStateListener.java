package app.secure;

/**
 * Defines a contract for querying the scan states
 */
public interface ScanStateListener {

    /**
     * @return true if scanning else false
     */
    boolean isScanning();

    /**
     * Resets the state.
     */
    void resetState();

    /**
     * @return true if enabled else false
     */
    boolean isEnabled();
}
