/*
 * Runs one BLE GATT session with a lock and relays APDUs between the lock and the SessionListener.
 * Setup follows the callbacks in order: connecting starts service discovery, discovery picks the
 * first configured service present and its characteristic, and an optional MTU request follows.
 * startWrite then enables notifications, and the completed descriptor write is reported through
 * onWrite. Outgoing data goes out one fragment per write, with each next fragment sent from
 * onCharacteristicWrite; incoming notifications are reassembled, handed to transceive, and the
 * response is fragmented back. readerIndex, writeCharacteristic and gatt are shared state set by
 * earlier callbacks, and the ApduTimers run while a reply or further fragment is awaited.
 */
package app.secure;

import static android.bluetooth.BluetoothGatt.GATT_SUCCESS;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BleGattCallback implements ProtocolHandler {

    private static final Logger LOG = LoggerFactory.getLogger(BleGattCallback.class);

    /**
     * Standard Bluetooth client characteristic configuration descriptor; writing the enable value
     * to it turns notifications on at the remote device.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final SessionListener sessionListener;
    private final FragmentQueue fragmenter;
    private final FragmentAssembler apduReassembler;
    private ApduTimers apduTimers;
    private final Map<Integer, UuidPair> lockServiceUuids;
    private final boolean negotiateMtu;
    private final ApduFragmenter fragmentReader;
    private BleGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Key into lockServiceUuids, chosen in onServicesDiscovered. Both UUID getters depend on it,
     * so nothing that calls them may run before discovery succeeds.
     */
    private Integer readerIndex = -1;



    public BleGattCallback(FragmentQueue fragmentQueue,
                           FragmentAssembler assembler,
                           ApduTimers apduTimers,
                           ScanConfiguration config,
                           SessionListener sessionListener) {
        this.sessionListener =  sessionListener;
        this.fragmenter = fragmentQueue;
        this.apduReassembler = assembler;
        this.apduTimers = apduTimers;
        this.lockServiceUuids = config.lockServiceCodeUuids();
        this.negotiateMtu = config.getReaderConnectionParams().shouldNegotiateMtu();
        fragmentReader = new ApduFragmenter();
    }

    private static final int MAX_NAME_LENGTH = 40;

    private UUID getCharacteristicUuid() {
        return lockServiceUuids.get(readerIndex).getCharacteristicUuid();
    }

    /**
     * The characteristic is looked up under the selected service, and a missing one throws
     * ReaderException. The descriptor write completes later in onDescriptorWritten; its immediate
     * boolean result is only logged, not acted on.
     */
    private void enableNotifications(UUID characteristicUuid, BleGatt gatt) {
        final BluetoothGattCharacteristic characteristic =
                gatt.getService(getServiceUuid()).getCharacteristic(characteristicUuid);

        if (characteristic == null) {
            throw new ReaderException("Could not find notify characteristic " + characteristicUuid);
        }

        LOG.debug("Enabling characteristic notifications for " + characteristicUuid);
        gatt.setCharacteristicNotification(characteristic, true);

        final BluetoothGattDescriptor clientConfigDescriptor =
                characteristic.getDescriptor(CLIENT_CONFIG_UUID);

        LOG.debug("Writing descriptor for characteristic: "
                + clientConfigDescriptor.getCharacteristic().getUuid());

        // notify android to enable BLE notification for this characteristic.
        // For this to work you also need to write a descriptor as below.
        clientConfigDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        boolean writeSuccess = gatt.writeDescriptor(clientConfigDescriptor);
        LOG.debug("Write success ? " + writeSuccess);
    }

    /**
     * Appends two spaces at a time until the length reaches at least 40, so an odd shortfall
     * overshoots by one: a 37-character input grows to 39 and then 41. Input already 40 characters
     * or longer comes back unchanged.
     */
    public static String padString(String input) {
        StringBuilder padding = new StringBuilder(input);
        while (padding.length() < MAX_NAME_LENGTH) {
            padding.append("  ");
        }
        return padding.toString();
    }

    /**
     * The write type is set to no-response before subscribing, so every later fragment write uses
     * it.
     */
    private void startWrite(BleGatt gatt) {
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        sessionListener.onSubscribing();
        enableNotifications(getCharacteristicUuid(), gatt);
    }

    /**
     * Any non-success status aborts by throwing ReaderException with false as its second argument;
     * each caller runs this before storing the gatt or acting on the event.
     */
    private void checkGattStatus(int status, String operation) {
        if (status != GATT_SUCCESS) {
            LOG.debug("BLE connection state changed to DISCONNECTED, status: {} {}", status,
                    GattStatusCodes.getStatusName(status));

            // A gatt failure occurred for this operation, close the session.
            final String msg = "Callback for " + operation + " reported with gatt failure status: "
                    + status + ", " + GattStatusCodes.getStatusName(
                    status) + ", closing session!";
            throw new ReaderException(msg, false);
        }
    }

    private UUID getServiceUuid() {
        return lockServiceUuids.get(readerIndex).getServiceUuid();
    }

    @Override
    public void onCharacteristicChanged(BleGatt gatt, byte[] value, UUID completeUuid) throws StatusWordException {

        this.gatt = gatt;

        // Notifications from any other characteristic are logged and dropped.
        if (getCharacteristicUuid().equals(completeUuid)) {
            LOG.debug("Characteristic notify, value: " + padString(HexUtils.toHex(value)));

            // Data received from lock, wrap in fragment and pass to session.
            final ProtocolV1Fragment fragment = fragmentReader.parseFragment(value);

            // An extension fragment carries the reader's final result and ends the exchange, so it
            // is never passed to the reassembler.
            if (fragment.isExtension()) {
                // This is the final response from the reader.
                LOG.debug("End of transaction received, body: {}", HexUtils.toHex(fragment.getBody()));

                // Here we should stop the ApduTimer, as there is no further responses expected.
                apduTimers.close();

                sessionListener.onEndOfTransaction(new ReaderResult(fragment.getBody()));
            } else {
                // Cancels the timeout timers since we received a new fragment
                apduTimers.cancelAll();

                apduReassembler.addFragment(fragment);
                if (apduReassembler.isAssemblyComplete()) {
                    // We have received the APDU response in full, let's start the next step.
                    final byte[] nextApdu = apduReassembler.takeMessage();

                    // transceive runs synchronously inside this callback. Its response is loaded
                    // into the fragment queue and only the first fragment goes out here;
                    // onCharacteristicWrite sends the rest one at a time.
                    byte[] response = sessionListener.transceive(nextApdu);

                    fragmenter.loadFragments(response, fragmentReader);
                    sendFragment(fragmenter.nextFragment());
                } else {
                    // The fragment timer restarts with the count received so far, since cancelAll
                    // above stopped the previous one.
                    apduTimers.startFragmentTimer(this, apduReassembler.getReceivedCount());
                    LOG.debug("APDU not complete, waiting for more fragments");
                }
            }
        } else {
            LOG.warn("Unexpected characteristic changed " + completeUuid + ", value: "
                    + HexUtils.toHex(value) + ", ignoring!");
        }
    }

    @Override
    public void onFailure(String message) {
        sessionListener.onTimeout(message);
    }

    @Override
    public void onDescriptorWritten(BleGatt gatt,
                                    UUID completeUuid,
                                    int status) {
        // The status is checked first, so a failed subscription throws before any state changes.
        checkGattStatus(status, "descriptor write");
        this.gatt = gatt;
        LOG.debug("Subscribed to characteristic {} ", completeUuid);
        // Only a descriptor write on the configured characteristic is reported to the session.
        if (getCharacteristicUuid().equals(completeUuid)) {
            sessionListener.onWrite();
        }

    }

    /**
     * Needs writeCharacteristic from onServicesDiscovered and a stored gatt. A write the stack
     * refuses to queue throws ReaderException with true as its second argument; an accepted write
     * completes in onCharacteristicWrite.
     */
    public void sendFragment(ProtocolV1Fragment nextChunk) {
        // Send the next fragment to the lock.
        writeCharacteristic.setValue(nextChunk.toBytes());
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            throw new ReaderException(
                    "Failed to write to characteristic, fragment: " + nextChunk, true);
        }
        LOG.debug("Characteristic write,  value: " + padString(HexUtils.toHex(nextChunk.toBytes())));
    }

    @Override
    public void onMtuChanged(BleGatt gatt,
                             int mtu,
                             int status) {
        LOG.debug("onMtuChanged mtu: {} , status: {}", mtu, status);
        // The new MTU is applied only on success, but startWrite runs either way, so a failed
        // negotiation still proceeds without changing fragmentReader's MTU.
        if (status == GATT_SUCCESS) {
            fragmentReader.setMtu(mtu);
        }
        startWrite(gatt);
    }

    @Override
    public void onReaderTimeout() {
        // onReaderTimeout and onReaderDisconnected close the timers outright, unlike the cancelAll
        // in onCharacteristicChanged, which runs between fragments.
        apduTimers.close();
    }

    @Override
    public void onServicesDiscovered(BleGatt gatt,
                                     int status) {
        checkGattStatus(status, "services discovered");
        this.gatt = gatt;

        LOG.debug("Services discovered for device "+ gatt.getName());
        BluetoothGattService gattService = null;
        // Entries are tried in the map's iteration order, and the first service the device exposes
        // wins, fixing readerIndex for the rest of the session.
        for (Map.Entry<Integer, UuidPair> pair : lockServiceUuids.entrySet()) {
            gattService =
                    gatt.getService(pair.getValue().getServiceUuid());
            if (gattService != null) {
                readerIndex = pair.getKey();
                break;
            }
        }

        if (gattService == null) {
            throw new ReaderException("Could not find expected service", true);
        }

        writeCharacteristic = gattService.getCharacteristic(getCharacteristicUuid());
        if (writeCharacteristic == null) {
            throw new ReaderException("Could not find characteristic", true);
        }

        // The requestHighPerformance method will try to negotiate MTU,
        // invoke onMtuChanged on system callback when done.
        if (!this.gatt.requestHighPerformance(negotiateMtu)) {
            // A false result means subscription is not left to onMtuChanged and starts right away.
            startWrite(gatt);
        }
        // The session learns that discovery finished only after subscription or the MTU request
        // has been started.
        sessionListener.onServicesDiscovered();
    }

    @Override
    public void onConnectionStateChange(BleGatt gatt,
                                        int status,
                                        int newState) {
        this.gatt = gatt;

        // The status argument is not checked for a connected state; only a failure to start
        // discovery aborts.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            LOG.debug("Connected to device: "+gatt.getName());
            sessionListener.onConnected();
            // Attempts to discover services after successful connection.
            if (!gatt.discoverServices()) {
                throw new ReaderException("Start discover services failed", true);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            LOG.debug("BLE connection state changed to DISCONNECTED, status: {}, status{}",
                    status, GattStatusCodes.getStatusDescription(status));
            sessionListener.onDisconnected();
        } else {
            LOG.warn("Unknown GATT connection state: " + newState);
        }
    }

    @Override
    public void onReaderDisconnected() {
        apduTimers.close();
    }

    @Override
    public void onCharacteristicWrite(BleGatt gatt,
                                      byte[] value,
                                      UUID completeUuid,
                                      int status) {
        checkGattStatus(status, "characteristic write");
        this.gatt = gatt;
        LOG.debug("on characteristic write, status: " + status + ", value: " +
                HexUtils.toHex(value));

        // isComplete after a write means that write carried the last queued fragment, so the
        // listener is notified and the APDU timer waits for the lock's reply. Otherwise the write
        // chain continues with the next fragment.
        if (getCharacteristicUuid().equals(completeUuid)) {
            if (fragmenter.isComplete()) {
                LOG.debug("All chunks sent to lock, waiting for a response");
                sessionListener.onWrite();
                apduTimers.startApduTimer(this);
            } else {
                // More fragments remain, time to send the next fragment.
                sendFragment(fragmenter.nextFragment());
            }
        } else {
            LOG.warn("Unexpected write to characteristic: " + completeUuid);
        }
    }
}
