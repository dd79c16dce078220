package app.secure;

/**
 * Which applet a reader session talks to.
 */
public class ReaderSessionConfig {
    private final byte[] appletAid;

    public ReaderSessionConfig(byte[] appletAid) {
        // Copied in and out, so callers cannot change the stored AID. A null AID throws here.
        this.appletAid = appletAid.clone();
    }

    public byte[] getAppletAid() {
        return appletAid.clone();
    }
}
