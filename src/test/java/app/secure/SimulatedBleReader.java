/*
 * Drives the phone's Bluetooth code from the door's side through Robolectric's shadows. advertise
 * builds a scan record and hands it to every scan callback the phone has registered. serveOpening
 * waits for the phone's GATT connection, offers the lock service, waits until notifications are
 * enabled, and then swaps APDUs: it notifies the characteristic and reads back the phone's latest
 * write. acceptConnection sets the characteristic field that notifyPhone uses, so it must run
 * before any exchange. Every wait polls for up to ten seconds.
 */
package app.secure;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for a door's BLE reader, through Robolectric's Bluetooth shadows: it advertises its
 * lock service, takes the phone's GATT connection, selects the credential and the door's key in
 * one-fragment APDUs, and ends with the result code: 01 granted, 02 refused.
 */
public class SimulatedBleReader {
    /**
     * The standard Client Characteristic Configuration descriptor, which the phone writes to turn
     * on notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long WAIT_MS = 10_000;

    private final BluetoothAdapter adapter;
    private final String address;
    private final UuidPair uuids;
    private final Oid doorKey;
    private BluetoothGattCharacteristic characteristic;

    public SimulatedBleReader(BluetoothAdapter adapter, String address, UuidPair uuids, Oid doorKey) {
        this.adapter = adapter;
        this.address = address;
        this.uuids = uuids;
        this.doorKey = doorKey;
    }

    /**
     * Polls every 10 ms until the callable gives something that is neither null nor Boolean.FALSE,
     * and fails with AssertionError once WAIT_MS has passed; exceptions from the callable pass
     * straight through.
     */
    private static <T> T await(Callable<T> condition) throws Exception {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        T value;
        while ((value = condition.call()) == null || Boolean.FALSE.equals(value)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the phone did not answer in time");
            }
            Thread.sleep(10);
        }
        return value;
    }

    private byte[] advertisement() {
        // A 128-bit service UUID goes into BLE advertising data little-endian, so the low 64 bits
        // come first, then the high 64.
        byte[] service = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(uuids.getServiceUuid().getLeastSignificantBits())
                .putLong(uuids.getServiceUuid().getMostSignificantBits()).array();
        // Each advertising structure is a length byte counting its type byte plus data: 17 = 1 +
        // 16 for the 128-bit service list (type 0x07), 4 = 1 + 3 for the name "SIM" (0x09), and 7
        // = 1 + 6 for manufacturer data (0xFF).
        return new FluentOutputStream()
                .write((byte) 17).write((byte) 0x07).write(service)
                .write((byte) 4).write((byte) 0x09).write("SIM".getBytes())
                .write((byte) 7).write((byte) 0xFF).write(new byte[]{0x2E, 0x01, 0x10, 0x01, 0x05, 0x05})
                .toByteArray();
    }

    /** Shows the reader to the phone's scan at the signal strength. */
    public void advertise(int rssi) throws Exception {
        // ScanRecord.parseFromBytes is hidden from apps, so it is called reflectively.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, advertisement()));
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), record, rssi, System.nanoTime());
        // Waits until the phone has registered at least one scan callback, then delivers the
        // result to each of them.
        for (ScanCallback callback : await(() -> {
            java.util.Set<ScanCallback> callbacks = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks();
            return callbacks.isEmpty() ? null : callbacks;
        })) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Whether the phone is scanning. */
    public boolean isScanned() {
        // True while the phone has any scan callback registered.
        return !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    private BluetoothGatt acceptConnection() throws Exception {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // Waits for the phone to connect to this device's address and takes its first GATT client.
        BluetoothGatt gatt = await(() -> shadowOf(device).getBluetoothGatts().isEmpty() ? null : shadowOf(device).getBluetoothGatts().get(0));
        BluetoothGattService service = new BluetoothGattService(uuids.getServiceUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Notify lets the reader push commands; write without response carries the phone's
        // answers.
        characteristic = new BluetoothGattCharacteristic(uuids.getCharacteristicUuid(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Without this descriptor the phone has nothing to write when it enables notifications.
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        // The shadow must allow notification on the characteristic before the phone can enable it.
        shadowGatt.allowCharacteristicNotification(characteristic);
        // Reporting the connection as made lets the phone's GATT callback go on to discover
        // services.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Exchanges start only after the phone has written ENABLE_NOTIFICATION_VALUE into the
        // descriptor.
        await(() -> Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                characteristic.getDescriptor(CLIENT_CONFIG).getValue()));
        return gatt;
    }

    private void notifyPhone(BluetoothGatt gatt, byte[] fragment) {
        // Notifications are delivered by calling the phone's own GATT callback with the value
        // already set on the characteristic.
        BluetoothGattCallback phone = shadowOf(gatt).getGattCallback();
        characteristic.setValue(fragment);
        phone.onCharacteristicChanged(gatt, characteristic);
    }

    /** One command in a stand-alone fragment; the phone's answer in its fragment. */
    private ApduResult transceive(BluetoothGatt gatt, ApduCommand command) throws Exception {
        // The last write is kept so the wait below only accepts a new array; it compares by
        // reference, so a new write with the same bytes still counts.
        byte[] previous = shadowOf(gatt).getLatestWrittenBytes();
        // One header byte, then the whole APDU, so each command fits in a single fragment.
        notifyPhone(gatt, new FluentOutputStream().write((byte) 0xC0).write(command.toBytes()).toByteArray());
        byte[] fragment = await(() -> {
            byte[] written = shadowOf(gatt).getLatestWrittenBytes();
            return written != null && written != previous ? written : null;
        });
        // Drops the phone's one-byte fragment header, leaving the response APDU.
        return new ApduResult(Arrays.copyOfRange(fragment, 1, fragment.length));
    }

    /** Takes the phone's connection and lets the door open when the credential has its key. */
    public boolean serveOpening() throws Exception {
        BluetoothGatt gatt = acceptConnection();
        // The && stops at the first failure: if selecting the applet fails, the door key's ADF is
        // never asked for.
        boolean granted = transceive(gatt, SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid())).isValidStatus()
                && transceive(gatt, ApduCommand.of(SeosConstants.CLA_PLAIN, SeosConstants.INS_SELECT_ADF, (byte) 0, (byte) 0,
                Commands.oidObject(doorKey))).isValidStatus();
        // The closing notification carries the result: 01 when granted, 02 when refused.
        notifyPhone(gatt, new byte[]{(byte) 0xE1, (byte) (granted ? 0x01 : 0x02)});
        return granted;
    }
}
