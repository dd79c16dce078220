package com.assaabloy.mobilekeys.api.ble;

/**
 * The end of an opening: its status and what the reader sent with it.
 */
public class OpeningResult {
    private final OpeningStatus openingStatus;
    private final byte[] payload;

    public OpeningResult(OpeningStatus openingStatus) {
        // The payload is never null; without one it is an empty array.
        this(openingStatus, new byte[0]);
    }

    public OpeningResult(OpeningStatus openingStatus, byte[] payload) {
        this.openingStatus = openingStatus;
        // Copied in here and out in getPayload, so no caller's array can change the stored
        // payload. A null payload becomes empty.
        this.payload = payload == null ? new byte[0] : payload.clone();
    }

    public OpeningStatus getOpeningStatus() {
        return openingStatus;
    }

    public byte[] getPayload() {
        return payload.clone();
    }
}
