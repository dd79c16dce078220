package com.assaabloy.mobilekeys.api.ble;

/**
 * Decides from a reader's advertisements when to open it.
 */
public abstract class OpeningTrigger {
    /**
     * When shouldOpen returns true, the mediator opens the reader with this type.
     */
    public abstract OpeningType openingType();

    /** Whether the reader, as just seen, is to be opened now. */
    public abstract boolean shouldOpen(Reader reader);

    /** A session with the reader at the address ended. */
    public void sessionFinished(String address, OpeningStatus status) {
    }
}
