/*
 * Stages of a BLE reader connection. Each stage carries a terminal flag, which is set true only
 * for CLOSED and TIMEOUT.
 */
package app.secure;

public enum ConnectionState {
    CONNECTING(false),
    CONNECTED(false),
    DISCOVERED(false),
    SUBSCRIBING(false),
    RECEIVE(false),
    TRANSMIT(false),
    DISCONNECTED(false),
    CLOSED(true),
    TIMEOUT(true);

    private final boolean terminal;

    ConnectionState(boolean terminal) {
        this.terminal = terminal;
    }

    /**
     * Needs an exact, case-sensitive match on the constant name; an unknown name throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static ConnectionState fromName(String name) {
        return Enum.valueOf(ConnectionState.class, name);
    }

    public boolean isTerminal() {
        return terminal;
    }
}
