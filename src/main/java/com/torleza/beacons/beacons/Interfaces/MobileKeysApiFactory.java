/*
 * Gives fragments and activities access to the mobile keys SDK objects without depending on the
 * Application class.
 */
package com.torleza.beacons.beacons.Interfaces;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

public interface MobileKeysApiFactory {

    MobileKeys getMobileKeys();

    ReaderConnectionController getReaderConnectionController();

    ScanConfiguration getScanConfiguration();

}
