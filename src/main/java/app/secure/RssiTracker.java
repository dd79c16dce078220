package app.secure;

import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.assaabloy.mobilekeys.api.ble.util.filter.ArmaSignalFilter;
import com.assaabloy.mobilekeys.api.ble.util.filter.SignalFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * An RSSI (Received Signal Strength Indication) tracker that smooths received
 * samples and keeps the timestamps of the most recent ones.
 *
 */
public final class RssiTracker {

    private static final int INVALID_RSSI = -127;

    public static final int MAX_SAMPLES = 50;

    /**
     * A single filter keeps state across samples, so every sample of one source must go through
     * this tracker.
     */
    private SignalFilter filter =
            new ArmaSignalFilter(0.6);

    /**
     * Holds timestamps only, not RSSI values, capped at MAX_SAMPLES.
     */
    private List<Long> samples = new ArrayList<>(MAX_SAMPLES);

    /**
     * Starts at the invalid RSSI value -127 as an unset marker, not a real time.
     */
    private long timestamp = INVALID_RSSI;
    private int smoothedRssi = INVALID_RSSI;

    /**
     * @return the timestamp for when the last sample was added.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return the timestamps of the last recorded RSSI samples.
     */
    public List<Long> getSamples() {
        // Returns the live list; callers see later additions.
        return samples;
    }

    /**
     * Adds an RSSI sample to the tracker.
     *
     * @param rssi RSSI sample.
     * @param timestamp the time of the sample.
     * @param rssiSensitivity an additional sensitivity value added to the
     *                        filtered RSSI.
     */
    public void addSample(int rssi, long timestamp, RssiSensitivity rssiSensitivity) {
        this.timestamp = timestamp;
        // The sensitivity offset is added after filtering, so it shifts the result without
        // entering the filter's history.
        this.smoothedRssi = (int) filter.filter(rssi) + rssiSensitivity.value();

        samples.add(timestamp);
        // Drops the oldest timestamp once the list passes 50 entries.
        if (samples.size() > MAX_SAMPLES) {
            samples.remove(0);
        }
    }

    /**
     * @return the smoothed RSSI value.
     */
    public int getSmoothedRssi() {
        return smoothedRssi;
    }



}
