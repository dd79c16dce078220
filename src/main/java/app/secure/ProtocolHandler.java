/*
 * Callback contract for a GATT session driver. The six connection, discovery, MTU, descriptor,
 * characteristic-write and notification events carry their BleGatt, while the failure,
 * reader-timeout and reader-disconnect notices do not.
 */
package app.secure;

import java.util.UUID;

public interface ProtocolHandler {

    void onCharacteristicChanged(BleGatt gatt, byte[] data, UUID characteristicUuid) throws StatusWordException;

    void onFailure(String message);

    void onDescriptorWritten(BleGatt gatt, UUID descriptorUuid, int status);

    void onMtuChanged(BleGatt gatt, int mtu, int status);

    void onReaderTimeout();

    void onServicesDiscovered(BleGatt gatt, int status);

    void onConnectionStateChange(BleGatt gatt, int status, int newState);

    void onReaderDisconnected();

    void onCharacteristicWrite(BleGatt gatt, byte[] data, UUID characteristicUuid, int status);
}
