package com.assaabloy.mobilekeys.api.ble;

/**
 * How a reader may be opened over BLE; a reader advertises the types it supports as bits of its
 * flags byte.
 */
public enum OpeningType {
    PROXIMITY(0x01),
    MOTION(0x02),
    SEAMLESS(0x04),
    APPLICATION_SPECIFIC(0x08);

    /**
     * One bit per type, so a flags byte can offer any mix: 0x05 means PROXIMITY and SEAMLESS.
     */
    private final int supportedBitMask;

    OpeningType(int supportedBitMask) {
        this.supportedBitMask = supportedBitMask;
    }

    public int supportedBitMask() {
        return supportedBitMask;
    }
}
