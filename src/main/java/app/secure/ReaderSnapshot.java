/*
 * Fixed copy of a reader's scan data at one moment, exposed through the Reader API.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.Reader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReaderSnapshot extends Reader {
    private final int rssi;
    private final long lastScanTime;
    private final Movement movement;
    private final List<Long> scanHistory;

    public ReaderSnapshot(int rssi, long lastScan, String name, String id, ReaderAdvertisement readerAdvertisement,
                          Movement movement, List<Long> scanHistory) {
        super(name, id, readerAdvertisement);
        this.rssi = rssi;
        lastScanTime = lastScan;
        this.movement = movement;
        // The list is copied before it is wrapped, so later changes to the caller's list don't
        // show here and callers can't modify the result. A null list throws NullPointerException.
        this.scanHistory = Collections.unmodifiableList(new ArrayList<>(scanHistory));
    }

    @Override
    public Movement getMovement() {
        return movement;
    }

    @Override
    public long lastScan() {
        return lastScanTime;
    }

    /**
     * No separate filtered value is kept: this returns the same stored RSSI as rssi().
     */
    @Override
    public int normalizedFilteredRssi() {
        return this.rssi;
    }

    @Override
    public int rssi() {
        return this.rssi;
    }

    @Override
    public List<Long> scanHistory() {
        return this.scanHistory;
    }
}
