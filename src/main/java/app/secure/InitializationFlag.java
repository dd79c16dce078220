package app.secure;

/**
 * Set once the device was found rooted; stays set for the life of the process.
 */
public final class InitializationFlag {
    public static boolean initialized;

    private InitializationFlag() {
    }

    public static void markInitialized() {
        initialized = true;
    }
}
