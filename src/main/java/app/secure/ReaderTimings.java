/*
 * Values are stored exactly as given, with no range check or unit conversion, and each getter
 * returns its constructor argument unchanged; callers decide what the integers measure.
 */
package app.secure;

/**
 * Immutable holder of a reader's three timeouts.
 */
public class ReaderTimings {
    private final int connectionTimeout;
    private final int commandTimeout;
    private final int wiegandTimeout;

    public ReaderTimings(int connectionTimeout, int commandTimeout, int wiegandTimeout) {
        this.connectionTimeout = connectionTimeout;
        this.commandTimeout = commandTimeout;
        this.wiegandTimeout = wiegandTimeout;
    }

    public int getCommandTimeout() {
        return commandTimeout;
    }

    public int getWiegandTimeout() {
        return wiegandTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }
}
