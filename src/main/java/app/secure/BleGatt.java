/*
 * Abstracts the part of a BLE GATT client that the reader protocol needs, so connection logic can
 * be driven through an interface. Commands return a boolean that tells whether the request was
 * issued. Outcomes arrive later through the GattCallbackListener passed to connect.
 */
package app.secure;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public interface BleGatt {

    public boolean readRssi();
    public boolean close();
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor);
    public BluetoothGattService getService(UUID indicationServiceUuid);
    public boolean disconnect();
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable);
    public boolean requestHighPerformance(boolean enabled);
    public boolean discoverServices();
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic);
    public String getName();
    public boolean connect(GattCallbackListener listener);

    /**
     * Receives the asynchronous results, each tagged with the BleGatt it came from rather than
     * with the platform object.
     */
    interface GattCallbackListener {
        void onGattMtuChanged(BleGatt gatt, int mtu, int status);
        void onGattConnectionStateChanged(BleGatt gatt, int status, int newState);
        void onGattCharacteristicWritten(BleGatt gatt, BluetoothGattCharacteristic characteristic, int status);
        void onGattServicesDiscovered(BleGatt gatt, int status);
        void onGattDescriptorWritten(BleGatt gatt, BluetoothGattDescriptor descriptor, int status);
        void onGattCharacteristicChanged(BleGatt gatt, BluetoothGattCharacteristic characteristic);
    }

}
