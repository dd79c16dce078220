package com.assaabloy.mobilekeys.api.ble;

/**
 * How far away a reader may be and still count as near: the dB added to its smoothed RSSI.
 */
public enum RssiSensitivity {
    /**
     * LOW subtracts 5 dB, so a reader at -60 counts as -65.
     */
    LOW(-5),
    NORMAL(0),
    HIGH(5);

    private final int value;

    RssiSensitivity(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
