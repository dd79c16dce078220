/*
 * Picks the BLE scanner class that matches the device's Android version. It builds that scanner
 * with the shared work thread, availability check, session host and scan configuration.
 */
package app.secure;

import android.content.Context;
import android.os.Build;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

public class ScannerFactory {

    public SessionController createScanner(
        Context context, WorkThread workThread, Availability availability, SessionHost sessionHost, ScanConfiguration scanConfiguration) {
        AbstractScanner instance;
        // Checks run newest first, so each API level gets the most recent scanner it supports;
        // anything above M (API 23) uses PulsedScanner.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            instance = new PulsedScanner(context, workThread, availability, sessionHost, scanConfiguration);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 23 is not above M, so it lands here together with 21 and 22 and gets
            // LollipopScanner.
            instance = new LollipopScanner(context, workThread, availability, sessionHost, scanConfiguration);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // API 18 to 20 get LeScanner.
            instance = new LeScanner(context, workThread, availability, sessionHost, scanConfiguration);
        } else {
            // Below API 18 no scanner matches, so the call throws here instead of returning null.
            throw new IllegalStateException("Bluetooth LE not supported");
        }
        return instance;
    }
}
