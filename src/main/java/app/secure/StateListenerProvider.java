package app.secure;

/**
 * Supplies the listener that hears of state changes and results.
 */
public interface StateListenerProvider {
    /**
     * Gives the listener that the next state change or result should reach.
     */
    StateListener getStateListener();
}
