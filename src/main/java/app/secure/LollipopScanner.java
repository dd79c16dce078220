/*
 * Runs Bluetooth LE scans through the API level 21 scanner, with one filter per configured lock
 * service UUID and a scan mode chosen from the configuration and from whether readers are in
 * range. The reader-range callbacks set readersInRange and call restartScan; startScanInternal
 * reads that flag when it picks the mode. Each scan result is wrapped in a task posted to handler,
 * and the task obtains a pooled BleScanEvent with an adjusted RSSI, passes it to processResult and
 * recycles it. A failed scan also triggers restartScan.
 */
package app.secure;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles BLE scanning with the scanner API of Android 5.0 (API level 21), filtering on the configured service UUIDs.
 */
@TargetApi(21)
public class LollipopScanner extends AbstractScanner implements ReaderRangeListener
{
    private static final Logger                                    LOG =
                                                                           LoggerFactory.getLogger(LollipopScanner.class);
    /**
     * Maps lower RSSI bounds in dBm to a level from 0 to 10, filled in by the static block.
     */
    private static final NavigableMap<Integer, Integer>    RSSI_LEVELS;
    /**
     * Set by the reader-range callbacks; in power-optimized configuration it selects between
     * balanced and low-power mode.
     */
    private boolean readersInRange = false;
    /**
     * Non-null while a scan started here is registered; stopScanInternal passes it to stopScan and
     * then clears it.
     */
    private ScanCallback                                                 scanCallback;
    private int                                                          scanMode;

    /**
     * floorEntry takes the key at or below: -43 gives 10 and -44 gives 9. The Integer.MIN_VALUE
     * key covers every rssi.
     */
    public static int rssiToLevel(int rssi)
    {
        return RSSI_LEVELS.floorEntry(rssi).getValue();
    }

    public LollipopScanner(Context      ctx,
                          WorkThread    executor,
                          Availability  gate,
                          SessionHost   host,
                          ScanConfiguration config)
    {
        super(ctx, executor, gate, host, config);
    }

    @Override
    public void onNoReadersInRange()
    {
        // Clears the in-range flag, then restarts so the scan mode is chosen again; the log text
        // is shared with onReadersInRange.
        LOG.debug("Readers in range, adjusting scan mode");
        readersInRange = false;
        restartScan();
    }

    public BluetoothLeScanner getLeScanner()
    {
        return getBluetoothAdapter().getBluetoothLeScanner();
    }

    @Override
    public boolean stopScanInternal()
    {
        LOG.debug("doStopScan()");
        // There is nothing to stop when no scan was started. If the scanner cannot be obtained,
        // the callback is kept, yet the method still returns true.
        if (scanCallback != null)
        {
            BluetoothLeScanner scanner = getLeScanner();
            if (scanner != null)
            {
                scanner.stopScan(scanCallback);
                scanCallback = null;
            }
            else
            {
                LOG.warn("Getting the BluetoothLeScanner instance failed");
            }
        }

        return true;
    }

    public int getScanMode()
    {
        return scanMode;
    }

    @Override
    public boolean canScan()
    {
        // Scanning is refused while Bluetooth is off, while the scanner is paused, or while the
        // gate reports an open session.
        return isBluetoothOn() && !isPaused() && !gate.isSessionOpen();
    }

    @Override
    public void onReadersInRange() {
        LOG.debug("Readers in range, adjusting scan mode");
        readersInRange = true;
        restartScan();
    }

    @TargetApi(21)
    public BluetoothLeScanner getScannerOrNull()
    {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // Returns null when there is no adapter, and startScanInternal then returns false without
        // starting.
        return adapter != null ? adapter.getBluetoothLeScanner() : null;
    }

    @Override
    public boolean startScanInternal() {
        try
        {
            // Computed before the scanner check, so getScanMode reflects the latest choice even
            // when no scan starts.
            this.scanMode = scanModeFor(readersInRange);

            BluetoothLeScanner scanner = getScannerOrNull();
            if (scanner != null)
            {
                List<ScanFilter> filters = new ArrayList<>();
                Map<Integer, UuidPair> services = configuration.lockServiceCodeUuids();

                LOG.debug("Starting with service codes {} in mode {}", services.keySet(), scanMode);
                // Only the service UUID of each pair goes into a filter; the map keys appear only
                // in the log line.
                for (UuidPair pair : services.values())
                {
                    filters.add(new ScanFilter.Builder()
                                        .setServiceUuid(ParcelUuid.fromString(pair.getServiceUuid()
                                                                                  .toString()))
                                        .build());
                }

                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(scanMode)
                        .build();

                // A new callback is made on each start and kept, so the matching stopScan call can
                // find it.
                scanCallback = new ResultCallback();
                scanner.startScan(filters, settings, scanCallback);

                return true;
            }
            else
            {
                return false;
            }
        }
        catch (SecurityException se)
        {
            // SecurityException and other runtime failures are only logged, and the method falls
            // through to return false.
            LOG.warn("Failed to start scanning, {}", se.getMessage());
        }
        catch (RuntimeException re)
        {
            LOG.warn("Failed to start scanning, {}", re.getMessage());
        }

        return false;
    }

    private int scanModeFor(boolean readersInRange) {
        // Performance mode always scans at low latency. Power mode uses balanced scanning when
        // readers are in range and low power otherwise. Any other configured mode gets balanced.
        switch (configuration.scanMode()) {
            case OPTIMIZE_PERFORMANCE:
                return ScanSettings.SCAN_MODE_LOW_LATENCY;
            case OPTIMIZE_POWER_CONSUMPTION:
                return readersInRange ? ScanSettings.SCAN_MODE_BALANCED : ScanSettings.SCAN_MODE_LOW_POWER;
            default:
                return ScanSettings.SCAN_MODE_BALANCED;
        }
    }

    public boolean isReadersInRange() {
        return readersInRange;
    }

    private class ResultCallback extends ScanCallback
    {
        @Override
        public void onBatchScanResults(List<ScanResult> results)
        {
            LOG.debug("Processing {} batched scan results", results.size());
            // Each result gets its own task on handler, so processing runs on that handler's
            // thread in the order of the batch.
            for (final ScanResult result : results)
            {
                class BatchResultTask implements Runnable
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The reported RSSI is the raw value plus its level: -50 falls to the
                            // -52 key, level 7, giving -43, while -80 gets level 0 and stays -80.
                            BleScanEvent event = BleScanEvent.obtain(result.getDevice().getAddress(),
                                    result.getRssi() + rssiToLevel(result.getRssi()),
                                    result.getScanRecord().getBytes(),
                                    System.currentTimeMillis());
                            processResult(event);
                            // The event is recycled as soon as processing returns, so
                            // processResult must not keep the event after it returns.
                            event.recycle();
                        }
                        catch (SecurityException e)
                        {
                            LOG.warn("Failed to handle scan result: exception {}", e.getMessage());
                        }
                    }
                }

                handler.post(new BatchResultTask());
            }
        }

        @Override
        public void onScanFailed(int errorCode)
        {
            LOG.error("Failed to start BLE scanning, error code: {}", errorCode);
            // A failure reported by the scanner is answered by restarting the scan.
            restartScan();
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result)
        {
            class ScanResultTask implements Runnable
            {
                @Override
                public void run()
                {
                    try
                    {
                        BluetoothDevice bluetoothDevice = result.getDevice();
                        // This is the same adjustment as in the batch path: -43 has level 10 and
                        // becomes -33.
                        int rssiLevel = rssiToLevel(result.getRssi());
                        final BleScanEvent bleScanEvent = BleScanEvent.obtain(bluetoothDevice.getAddress(),
                                rssiLevel + result.getRssi(),
                                result.getScanRecord().getBytes(),
                                System.currentTimeMillis());
                        processResult(bleScanEvent);
                        bleScanEvent.recycle();
                    }
                    catch (SecurityException e)
                    {
                        LOG.warn("Failed to handle scan result: exception {}", e.getMessage());
                    }
                }

            }

            handler.post(new ScanResultTask());
        }
    }

    static
    {
        RSSI_LEVELS = new TreeMap<>();
        // Thresholds fall every 3 dBm from -43 to -70, and the MIN_VALUE key makes floorEntry
        // return an entry for any int.
        RSSI_LEVELS.put(-43, 10);
        RSSI_LEVELS.put(-46, 9);
        RSSI_LEVELS.put(-49, 8);
        RSSI_LEVELS.put(-52, 7);
        RSSI_LEVELS.put(-55, 6);
        RSSI_LEVELS.put(-58, 5);
        RSSI_LEVELS.put(-61, 4);
        RSSI_LEVELS.put(-64, 3);
        RSSI_LEVELS.put(-67, 2);
        RSSI_LEVELS.put(-70, 1);
        RSSI_LEVELS.put(Integer.MIN_VALUE, 0);
    }
}
