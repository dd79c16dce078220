package app.secure;

/**
 * A session with one reader: connect starts it, isOpen tells whether it still runs.
 */
public interface ConnectionSession {

    /**
     * @return true if the connection attempt was started
     */
    boolean connect();

    /**
     * Resets the state.
     */
    void resetState();

    /**
     * @return true if open else false
     */
    boolean isOpen();
}
