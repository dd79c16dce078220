package com.assaabloy.mobilekeys.api.ble;

/**
 * The phone's timers for a reader session, in milliseconds, and whether it asks for a larger MTU.
 */
public class ReaderConnectionParams {
    /**
     * All timers are fixed: 5 s to connect, 3 s idle, 1 s to disconnect.
     */
    public int getConnectionTimeout() {
        return 5000;
    }

    /** The longest quiet time between two GATT events. */
    public int getIdleTimeout() {
        return 3000;
    }

    public int getDisconnectionTimeout() {
        return 1000;
    }

    /** The longest wait for the rest of a fragmented APDU. */
    public long getApduFragmentTimeout() {
        return 1000;
    }

    /** The longest wait for the reader's next command after the phone answered. */
    public long getApduTimeout() {
        return 3000;
    }

    /**
     * Always true; nothing here turns MTU negotiation off.
     */
    public boolean shouldNegotiateMtu() {
        return true;
    }
}
