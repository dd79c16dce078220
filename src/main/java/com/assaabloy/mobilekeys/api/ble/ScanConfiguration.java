/*
 * Built through Builder from the opening triggers and one lock service code. The constructor wraps
 * the triggers in an OpeningTriggerMediator and derives the readers' GATT service and
 * characteristic UUIDs from the code. The scanning and connection parameters are fixed default
 * objects, and RSSI sensitivity, scan mode and default vendor data are constant answers. A
 * ListenerSlot holds the single listener that the scanning service sets and clears.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.util.SparseArray;

import com.assaabloy.mobilekeys.api.ReaderScanningParams;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import app.secure.ListenerSlot;

/**
 * What to scan for and how to open: the lock service code picks the readers (their GATT service
 * and characteristic), the opening triggers decide when to open them.
 */
public class ScanConfiguration {
    public enum ScanMode {
        OPTIMIZE_PERFORMANCE,
        OPTIMIZE_POWER_CONSUMPTION
    }

    /** A lock service code's readers offer service ff29CCCC-…, characteristic ff2aCCCC-…. */
    private static final String SERVICE_UUID = "ff29%04x-75b8-40cb-b41c-2404a5a31a53";
    private static final String CHARACTERISTIC_UUID = "ff2a%04x-75b8-40cb-b41c-2404a5a31a53";

    private final OpeningTriggerMediator rootOpeningTrigger;
    private final Map<Integer, UuidPair> lockServiceCodeUuids;
    private final ReaderScanningParams readerScanningParams = new ReaderScanningParams();
    private final ReaderConnectionParams readerConnectionParams = new ReaderConnectionParams();
    private final ListenerSlot listenerSlot = new ListenerSlot();

    private ScanConfiguration(Builder builder) {
        rootOpeningTrigger = new OpeningTriggerMediator(builder.openingTriggers);
        // Formats the code as at least four lowercase hex digits into both templates. For example,
        // code 0x0001 gives service ff290001-75b8-40cb-b41c-2404a5a31a53 and characteristic
        // ff2a0001-75b8-40cb-b41c-2404a5a31a53. The map holds only this one code and cannot be
        // changed.
        lockServiceCodeUuids = Collections.singletonMap(builder.lockServiceCode, new UuidPair(
                UUID.fromString(String.format(SERVICE_UUID, builder.lockServiceCode)),
                UUID.fromString(String.format(CHARACTERISTIC_UUID, builder.lockServiceCode))));
    }

    public OpeningTriggerMediator getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    public Map<Integer, UuidPair> lockServiceCodeUuids() {
        return lockServiceCodeUuids;
    }

    public ReaderScanningParams getReaderScanningParams() {
        return readerScanningParams;
    }

    public ReaderConnectionParams getReaderConnectionParams() {
        return readerConnectionParams;
    }

    /** The vendor data for readers that advertise none: none. */
    public SparseArray<byte[]> getDefaultAdvertisementVendorData() {
        // Returns a new empty array on each call, so nothing a caller puts in it is kept.
        return new SparseArray<>();
    }

    public RssiSensitivity rssiSensitivity() {
        return RssiSensitivity.NORMAL;
    }

    public ScanMode scanMode() {
        return ScanMode.OPTIMIZE_PERFORMANCE;
    }

    /** The scanning service listens for changes of the configuration. */
    public void setListener(ListenerSlot.SlotListener listener) {
        listenerSlot.setListener(listener);
    }

    public void clearListener() {
        listenerSlot.clearListener();
    }

    public static class Builder {
        private final OpeningTrigger[] openingTriggers;
        private final int lockServiceCode;

        public Builder(OpeningTrigger[] openingTriggers, int lockServiceCode) {
            // The array is cloned here and again by the mediator, so changing the caller's array
            // after construction leaves the built configuration unchanged.
            this.openingTriggers = openingTriggers.clone();
            this.lockServiceCode = lockServiceCode;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(this);
        }
    }
}
