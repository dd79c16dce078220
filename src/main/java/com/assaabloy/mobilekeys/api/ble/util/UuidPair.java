package com.assaabloy.mobilekeys.api.ble.util;

import java.util.UUID;

/**
 * A reader's GATT service and the characteristic the phone talks to it through.
 */
public final class UuidPair {
    private final UUID serviceUuid;
    private final UUID characteristicUuid;

    /**
     * Both fields are final and UUID values are immutable, so a pair never changes.
     */
    public UuidPair(UUID serviceUuid, UUID characteristicUuid) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }
}
