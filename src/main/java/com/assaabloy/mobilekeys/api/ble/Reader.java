/*
 * Holds a reader's address, its changeable name and its advertisement, while subclasses supply
 * signal strength, movement and scan history. The protocol version is read from the advertisement,
 * so it needs an advertisement that is not null.
 */
package com.assaabloy.mobilekeys.api.ble;

import java.util.List;

import app.secure.ReaderAdvertisement;

/**
 * A reader seen in BLE advertisements: its address, name and advertisement, and how it was seen.
 */
public abstract class Reader {
    public enum Movement {
        STATIC,
        TOWARDS,
        AWAY
    }

    private final String address;
    private String name;
    /**
     * Protected, so code in this package such as TapOpeningTrigger reads the supported opening
     * types from it directly.
     */
    protected final ReaderAdvertisement advertisementPackage;

    protected Reader(String address, String name, ReaderAdvertisement advertisement) {
        this.address = address;
        this.name = name;
        this.advertisementPackage = advertisement;
    }

    public String address() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ReaderVersion protocolVersion() {
        return advertisementPackage.getReaderVersion();
    }

    public abstract Movement getMovement();

    public abstract long lastScan();

    public abstract int normalizedFilteredRssi();

    public abstract int rssi();

    public abstract List<Long> scanHistory();

    @Override
    public String toString() {
        return "Reader " + name + " (" + address + ")";
    }
}
