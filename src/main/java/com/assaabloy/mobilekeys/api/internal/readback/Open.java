package com.assaabloy.mobilekeys.api.internal.readback;

/**
 * Opens a readback session: which endpoint, and which key on it.
 */
public class Open {
    /**
     * No getters: the fields are set once and never read in this class.
     */
    private final Long openId;
    private final String deviceId;
    private final String deviceKey;

    public Open(Long openId, String deviceId, String deviceKey) {
        this.openId = openId;
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;
    }
}
