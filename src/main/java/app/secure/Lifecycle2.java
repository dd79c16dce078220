package app.secure;

/**
 * start begins the lifecycle, and isStarted reports whether it has been started.
 */
public abstract interface Lifecycle2 {
    void start();

    boolean isStarted();
}
