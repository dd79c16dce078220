package app.secure;

/**
 * Runs inside CardRuntime.install, which supplies the AID for register.
 */
public interface AppletInstaller {
    /**
     * Installs an applet from a Java Card install buffer, read from offset for length bytes; the
     * offset and length arrive boxed.
     */
    void install(byte[] installBuffer, Short offset, Byte length);
}
