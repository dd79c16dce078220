/*
 * Turns a GATT callback status into a readable name for logging. Codes it does not list fall back
 * to a name built from their number.
 */
package app.secure;

import android.bluetooth.BluetoothGatt;

/**
 * Names for the status codes of GATT callbacks, for the log.
 */
public final class GattStatusCodes {
    private GattStatusCodes() {
    }

    public static String getStatusName(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "GATT_SUCCESS";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                return "GATT_READ_NOT_PERMITTED";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return "GATT_WRITE_NOT_PERMITTED";
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                return "GATT_INSUFFICIENT_AUTHENTICATION";
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                return "GATT_REQUEST_NOT_SUPPORTED";
            case BluetoothGatt.GATT_INVALID_OFFSET:
                return "GATT_INVALID_OFFSET";
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                return "GATT_INVALID_ATTRIBUTE_LENGTH";
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                return "GATT_INSUFFICIENT_ENCRYPTION";
            case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                return "GATT_CONNECTION_CONGESTED";
            case BluetoothGatt.GATT_FAILURE:
                return "GATT_FAILURE";
            default:
                // An unlisted code keeps its number in the name, e.g. 42 gives GATT_STATUS_42.
                return "GATT_STATUS_" + status;
        }
    }

    /**
     * Appends the number to the name, e.g. GATT_SUCCESS (0), so even listed codes show their raw
     * value.
     */
    public static String getStatusDescription(int status) {
        return getStatusName(status) + " (" + status + ")";
    }
}
