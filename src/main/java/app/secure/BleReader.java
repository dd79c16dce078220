/*
 * Tracks one BLE reader across scans. Each negative RSSI sample goes into an RssiTracker, and the
 * tracker's smoothed value drives a movement estimate of towards, away or static. The Reader
 * getters answer from the tracker and the movement field, and toReader captures both into a
 * ReaderSnapshot.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderVersion;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;

import java.util.List;

public class BleReader extends Reader {

    /**
     * Starting at Integer.MIN_VALUE makes the first negative smoothed value give a huge positive
     * diff, so the first scan marks TOWARDS.
     */
    private int lastRssi = Integer.MIN_VALUE;
    private static final int rssiThreshold = 5;
    private final RssiTracker rssiFilter = new RssiTracker();
    private Reader.Movement movement = Reader.Movement.STATIC;


    public BleReader(String address, String name, ReaderAdvertisement advertisement) {
        super(address, name, advertisement);
    }

    /**
     * lastRssi moves only when the change exceeds the threshold, so slow drift adds up until it
     * crosses it. With lastRssi -70, a smoothed -64 gives diff 6, so TOWARDS and lastRssi becomes
     * -64. A following -61 gives diff 3, so STATIC and lastRssi stays at -64.
     */
    private void updateMovement(int rssi) {
        int diff = rssi - lastRssi;

        if (diff > rssiThreshold) {
            movement = Reader.Movement.TOWARDS;
            lastRssi = rssi;
        } else if (diff < -rssiThreshold) {
            movement = Reader.Movement.AWAY;
            lastRssi = rssi;
        } else {
            movement = Reader.Movement.STATIC;
        }
    }

    public Reader toReader() {
        int processedRssi = rssiFilter.getSmoothedRssi();
        long timestamp = rssiFilter.getTimestamp();

        return new ReaderSnapshot(processedRssi, timestamp, address(), getName(), advertisementPackage, movement, rssiFilter.getSamples());
    }

    public void onScan(int rssi, long timestamp, RssiSensitivity rssiSensitivity) {
        // Readings of zero or above are dropped without touching the tracker or the movement.
        if (rssi < 0) {
            rssiFilter.addSample(rssi, timestamp, rssiSensitivity);
            updateMovement(rssiFilter.getSmoothedRssi());
        }
    }

    public void onAdvertisement(BleScanEvent bleScanEvent, String name, RssiSensitivity rssiSensitivity) {
        int rssi = bleScanEvent.getRssi();
        long timestamp = bleScanEvent.getTimestamp();

        // The name is updated before the sample is recorded.
        setName(name);
        onScan(rssi, timestamp, rssiSensitivity);

    }

    @Override
    public Reader.Movement getMovement() {
        return movement;
    }

    @Override
    public long lastScan() {
        return rssiFilter.getTimestamp();
    }

    @Override
    public int normalizedFilteredRssi() {
        return rssiFilter.getSmoothedRssi();
    }

    @Override
    public ReaderVersion protocolVersion() {
        return advertisementPackage.getReaderVersion();
    }

    @Override
    public int rssi() {
        return rssiFilter.getSmoothedRssi();
    }

    @Override
    public List<Long> scanHistory() {
        return rssiFilter.getSamples();
    }
}
