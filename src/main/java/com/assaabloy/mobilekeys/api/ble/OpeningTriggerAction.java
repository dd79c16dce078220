/*
 * Immutable answer from the triggers about one reader, built only through its two factories. An
 * OPEN action carries the chosen opening type, and a NONE action carries none.
 */
package com.assaabloy.mobilekeys.api.ble;

/**
 * What a trigger decided about a reader: open it (and how), or nothing.
 */
public final class OpeningTriggerAction {
    public enum OpeningAction {
        OPEN,
        NONE
    }

    private final OpeningAction action;
    private final Reader reader;
    private final OpeningType openingType;

    private OpeningTriggerAction(OpeningAction action, Reader reader, OpeningType openingType) {
        this.action = action;
        this.reader = reader;
        this.openingType = openingType;
    }

    public static OpeningTriggerAction openReader(Reader reader, OpeningType openingType) {
        return new OpeningTriggerAction(OpeningAction.OPEN, reader, openingType);
    }

    public static OpeningTriggerAction noAction(Reader reader) {
        // openingType() returns null for this action, so read it only when action() is OPEN.
        return new OpeningTriggerAction(OpeningAction.NONE, reader, null);
    }

    public OpeningAction action() {
        return action;
    }

    public Reader reader() {
        return reader;
    }

    public OpeningType openingType() {
        return openingType;
    }

    public String getReaderAddress() {
        // Dereferences the reader, so an action built with a null reader throws
        // NullPointerException here.
        return reader.address();
    }
}
