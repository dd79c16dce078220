/*
 * Checks whether the device has BLE hardware and whether the app holds the permissions that
 * scanning needs on the running Android version.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Whether the device has BLE and the app may scan.
 */
public final class BleSupportHelper {
    private BleSupportHelper() {
    }

    public static boolean supportsBle(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** Scanning needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT from Android 12 on, location before. */
    public static boolean hasBlePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return granted(context, Manifest.permission.BLUETOOTH_SCAN) && granted(context, Manifest.permission.BLUETOOTH_CONNECT);
        }
        // Before Android 12 either location permission is enough, and the Bluetooth permissions
        // are not checked at all.
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION) || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static boolean granted(Context context, String permission) {
        // Only PERMISSION_GRANTED counts, so a denied permission, or one the app never declared,
        // is treated as missing.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
