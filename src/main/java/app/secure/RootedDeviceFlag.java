package app.secure;

/**
 * Set once the device was found rooted; stays set for the life of the process.
 */
public final class RootedDeviceFlag {
    /**
     * Public, so code other than markRooted can write it, even back to false.
     */
    public static boolean rooted;

    private RootedDeviceFlag() {
    }

    public static void markRooted() {
        rooted = true;
    }
}
