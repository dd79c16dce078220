/*
 * Declares the controls that MobileKeysApi hands out for BLE reader scanning and opening, and for
 * turning NFC host card emulation on and off; startForegroundScanning takes the notification shown
 * while a foreground scan runs.
 */
package com.assaabloy.mobilekeys.api;

import android.app.Notification;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import java.util.List;

/**
 * Opening doors: BLE scanning for readers and their opening, and NFC card emulation.
 */
public interface ReaderConnectionController {
    int countReaders();

    void disableHce();

    void enableHce();

    ScanConfiguration getScanConfiguration();

    boolean isScanning();

    List<Reader> listReaders();

    void openReader(Reader reader, OpeningType type);

    void startForegroundScanning(Notification notification);

    void startScanning();

    void stopScanning();
}
