/*
 * Scans for BLE advertisements through the platform's callback-based LeScan API and passes the
 * matching ones on to the shared reporting path. Each raw scan record arrives in ScanCallback, is
 * reduced to its service UUID and compared against every configured lock service UUID; each match
 * posts work to the handler that wraps the record in a pooled BleScanEvent, reports it and
 * recycles it. Scanning is started through scheduleScan and gated by canScan, which needs
 * Bluetooth on, the screen on, no busy state and a non-empty service UUID set. The screen-state
 * receiver, created with this scanner as its listener, is refreshed in onSetup, onStart and
 * onStop.
 */
package app.secure;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scans for BLE advertisements using the deprecated LeScan API.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@SuppressWarnings("deprecation")
public class LeScanner extends AbstractScanner
        implements ScreenStateReceiver.Listener {

    private static final Logger logger = LoggerFactory.getLogger(LeScanner.class);

    /**
     * One callback instance is kept for the scanner's whole life, because stopLeScan must be
     * handed the same object that startLeScan registered.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new ScanCallback();

    private final ScreenStateReceiver receiver;

    public LeScanner(Context context,
                     WorkThread workThread,
                     Availability availability,
                     SessionHost sessionHost,
                     ScanConfiguration configuration) {

        super(context, workThread, availability, sessionHost, configuration);

        this.receiver = new ScreenStateReceiver(this, context);
    }

    public class ScanCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, final byte[] scanRecord) {
            handleScanResult(bluetoothDevice, rssi, scanRecord);
        }
    }

    /**
     * One runnable is posted for each configured pair whose service UUID equals the record's, so
     * two pairs that share a UUID report the same advertisement twice. Records with no match are
     * dropped here without touching the handler, and a null extracted UUID never matches because
     * equals is called on the configured UUID.
     */
    private void handleScanResult(final BluetoothDevice bluetoothDevice, final int rssi, final byte[] scanRecord) {

        final UUID serviceUuid = AdvertisementParser.extractServiceUuid(scanRecord);

        for (UuidPair uuidPair : configuration.lockServiceCodeUuids().values()) {

            if (uuidPair.getServiceUuid().equals(serviceUuid)) {

                class ScanResultRunnable implements Runnable {

                    @Override
                    public void run() {

                        try {
                            // The event comes from a pool and is recycled right after reportEvent,
                            // so it must not be held once reportEvent returns. If getAddress
                            // throws SecurityException because the Bluetooth permission is
                            // missing, the report is skipped and only a warning is logged.
                            final BleScanEvent bleScanEvent = BleScanEvent.obtain(bluetoothDevice.getAddress(), rssi, scanRecord, System.currentTimeMillis());

                            reportEvent(bleScanEvent);

                            bleScanEvent.recycle();
                        } catch (SecurityException e) {
                            logger.warn("Failed to handle scan result: exception {}", e.getMessage());
                        }
                    }
                }
                handler.post(new ScanResultRunnable());
            }
        }
    }

    @Override
    public void startScanning() {

        scheduleScan(0);
    }

    @Override
    public boolean stopScan() {

        if (leScanCallback != null) {
            try {
                BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                } else {
                    logger.debug("Getting the BluetoothAdapter instance failed");
                }
            } catch (Exception e) {
                logger.warn("Error trying to stop scanning", e);
            }
        }
        // Returns true whether the stop succeeded, threw an exception or found no adapter;
        // failures are only logged.
        return true;
    }

    @Override
    public boolean canScan() {
        // All four conditions must hold; having no service UUIDs to look for alone blocks scanning.
        return
            isBluetoothOn() &&
            isScreenOn() &&
            !isBusy() &&
            !serviceUuids.isEmpty();
    }

    @Override
    public void onStop() {

        receiver.refresh();

        super.onStop();
    }

    @Override
    public void onEnable() {

        restartScan();
    }

    @Override
    public void onStart() {

        receiver.refresh();

        super.onStart();
    }

    @Override
    public boolean startLeScan() {
        boolean successful;
        try {
            // A SecurityException from a missing scan permission becomes a false result instead of
            // propagating to the caller.
            successful = getBluetoothAdapter().startLeScan(leScanCallback);
        } catch (SecurityException e) {
            logger.warn("Failed to start scanning", e.getMessage());
            successful = false;
        }
        return successful;
    }

    public boolean isScreenOn() {
        boolean successful;

        // Uses the deprecated PowerManager.isScreenOn, which the class-wide deprecation
        // suppression covers; a false result logs a warning every time canScan asks.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isScreenOn()) {
            successful = true;
        } else {
            successful = false;
            logger.warn("Screen is off, do not start scan");
        }
        return successful;
    }

    @Override
    public void onSetup() {

        super.onSetup();

        receiver.refresh();

        receiver.reset();
    }
}
