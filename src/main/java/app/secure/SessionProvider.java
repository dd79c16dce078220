package app.secure;

/**
 * Supplies the device session listener.
 */
public interface SessionProvider {
    StateListener getDeviceSession();
}
