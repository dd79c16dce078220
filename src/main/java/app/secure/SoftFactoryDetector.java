package app.secure;

/**
 * Runtime check whether com.assaabloy.mobilekeys.api.internal.soft.SoftInMemoryFactory is on the classpath.
 */
public final class SoftFactoryDetector {

    private SoftFactoryDetector() {
        // do nothing
    }

    public static boolean isSoftFactoryAbsent() {
        boolean absent = true;
        try {
            Class.forName("com.assaabloy.mobilekeys.api.internal.soft.SoftInMemoryFactory");
            absent = false;
        } catch (ClassNotFoundException e) {
            // do nothing
        }
        return absent;
    }
}
