package app.secure;

/**
 * Start and stop hooks for a component with a lifecycle.
 */
public interface Lifecycle {
    void start();
    void stop();
}
