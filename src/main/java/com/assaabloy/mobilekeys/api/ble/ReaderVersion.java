package com.assaabloy.mobilekeys.api.ble;

/**
 * The reader version available
 */
public enum ReaderVersion {
    /**
     * Means reader does not support authentication or version might not be needed
     */
    V1NA,

    /**
     * Version zero of reader - legacy reader.
     */
    V0,

    /**
     * Version 1 of reader.
     */
    V1
}
