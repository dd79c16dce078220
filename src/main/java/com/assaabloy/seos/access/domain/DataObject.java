package com.assaabloy.seos.access.domain;

/**
 * A data object of the credential as its raw value.
 */
public class DataObject {
    private final byte[] seosData;

    public DataObject(byte[] seosData) {
        // The value is copied in and out, so it cannot change after construction.
        this.seosData = seosData.clone();
    }

    public byte[] seosData() {
        return seosData.clone();
    }
}
