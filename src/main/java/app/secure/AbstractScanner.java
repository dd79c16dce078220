package app.secure;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.util.UuidPair;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the platform's BLE scan as a session on the work thread: it starts when the scanner can
 * scan (Bluetooth on, no reader session open), tells the session host when scanning starts and
 * stops, and hands every scan result on. Subclasses start and stop the platform scan.
 */
public abstract class AbstractScanner implements SessionController {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractScanner.class);
    /** How long to wait before trying again when the scanner cannot scan. */
    private static final int RETRY_DELAY_MS = 5000;

    protected final Context context;
    protected final WorkThread handler;
    protected final Availability gate;
    protected final SessionHost sessionHost;
    protected final ScanConfiguration configuration;
    /** The readers' services the scan looks for. */
    protected final Collection<UuidPair> serviceUuids;

    private boolean active;
    private boolean scanning;
    private boolean paused;

    /**
     * Runs on the work thread. It does nothing when the session is off or a scan already runs, so
     * extra scheduling is harmless; when it cannot start, it schedules itself again after
     * RETRY_DELAY_MS.
     */
    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            if (!active || scanning) {
                return;
            }
            // canScan is checked first, so the platform scan starts only when it returns true;
            // scanning, onStart and the host learn of a start only when startScanInternal returns
            // true.
            if (canScan() && startScanInternal()) {
                scanning = true;
                onStart();
                sessionHost.onScanStarted();
            } else {
                LOG.debug("Cannot scan now, trying again later");
                handler.replace(this, RETRY_DELAY_MS);
            }
        }
    };

    protected AbstractScanner(Context context, WorkThread handler, Availability gate, SessionHost sessionHost,
                              ScanConfiguration configuration) {
        this.context = context;
        this.handler = handler;
        this.gate = gate;
        this.sessionHost = sessionHost;
        this.configuration = configuration;
        this.serviceUuids = configuration.lockServiceCodeUuids().values();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isBluetoothOn() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public abstract boolean canScan();

    /** Starts the platform scan; true when it runs. */
    public boolean startScanInternal() {
        return startLeScan();
    }

    /** Stops the platform scan. */
    public boolean stopScanInternal() {
        return stopScan();
    }

    /**
     * By default no platform scan starts, so the task keeps retrying every five seconds until a
     * subclass overrides this.
     */
    public boolean startLeScan() {
        return false;
    }

    public boolean stopScan() {
        return true;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onEnable() {
    }

    public void onSetup() {
    }

    public void startScanning() {
        scheduleScan(0);
    }

    public void scheduleScan(int delayMillis) {
        handler.replace(scanTask, delayMillis);
    }

    /**
     * The pending start is removed first so it cannot begin a scan after this stop; onStop and the
     * host learn of a stop only when a scan was running.
     */
    private void stopScanning() {
        handler.removeCallbacks(scanTask);
        if (scanning) {
            stopScanInternal();
            scanning = false;
            onStop();
            sessionHost.onScanStopped();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /** Stops the platform scan until the session starts again. */
    public void pause() {
        paused = true;
        stopScanning();
    }

    public boolean isBusy() {
        return gate.isSessionOpen();
    }

    /** A scan that is running starts anew, for example with another scan mode. */
    public void restartScan() {
        // Unlike stopScanning, this does not call onStop or onScanStopped, while the next start
        // calls onStart and onScanStarted again.
        if (scanning) {
            stopScanInternal();
            scanning = false;
        }
        if (active) {
            scheduleScan(0);
        }
    }

    public void restartScanning() {
        restartScan();
    }

    public boolean shouldRestart() {
        return active && !paused && !isBusy();
    }

    public void processResult(BleScanEvent event) {
        sessionHost.onScanEvent(event);
    }

    public void reportEvent(BleScanEvent event) {
        processResult(event);
    }

    @Override
    public void startSession() {
        active = true;
        paused = false;
        startScanning();
    }

    @Override
    public void stopSession() {
        active = false;
        stopScanning();
    }

    @Override
    public boolean isSessionActive() {
        return active;
    }

    /** Ends the session and its scan for good. */
    @Override
    public void resetTimers() {
        stopSession();
    }

    @Override
    public void cancelTimers() {
        handler.removeCallbacks(scanTask);
    }

    /** Starts the session after the delay. */
    @Override
    public void setTimeout(long timeoutMillis) {
        active = true;
        paused = false;
        scheduleScan((int) timeoutMillis);
    }

    @Override
    public void clearSession() {
        active = false;
        scanning = false;
        paused = false;
        onSetup();
    }
}
