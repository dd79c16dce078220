/*
 * Describes one failed unlock as an UNLOCK_FAILED StatusResult. The constructor passes ten
 * labelled entries to the superclass: opening method, RSSI and RSSI rates, error, connection
 * stage, scan time, details and time since the last successful opening. getMetrics counts the
 * event as a single failure. Enum arguments are recorded by name(), and OpeningError.fromName maps
 * such a name back to its constant.
 */
package app.secure;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;

public class UnlockFailedEvent extends StatusResult {
    public static final String FAILED_UNLOCK_COUNT_KEY = "Failed unlock count";

    public static final String ERROR_KEY = "Error";
    public static final String ERROR_PHASE_KEY = "Error phase";
    public static final String DETAILS_KEY = "Details";
    public static final String TIME_SINCE_OPEN_KEY = "Time since last successful opening";

    public UnlockFailedEvent(OpeningMethod openingMethod, int readerOriginalRssi, UnlockFailedEvent.OpeningError error,
                             OpeningEventReporter.ConnectionStage connectionStage, long secondsScanning, String details, long rssiRateAverage,
                             long rssiRateStdDev, long rssiRateMaxDelay, long readerTimeSinceOpen) {
        // openingMethod, error and connectionStage must be non-null, since name() is called on
        // each; the numeric arguments are boxed into their entries.
        super(OpeningEvent.OpeningEventType.UNLOCK_FAILED,
                new AbstractMap.SimpleEntry<>("Opening type", openingMethod.name()),
                new AbstractMap.SimpleEntry<>("RSSI", readerOriginalRssi),
                new AbstractMap.SimpleEntry<>(ERROR_KEY, error.name()),
                new AbstractMap.SimpleEntry<>("Seconds scanning", secondsScanning),
                new AbstractMap.SimpleEntry<>(ERROR_PHASE_KEY, connectionStage.name()),
                new AbstractMap.SimpleEntry<>(DETAILS_KEY, details),
                new AbstractMap.SimpleEntry<>(TIME_SINCE_OPEN_KEY, readerTimeSinceOpen),
                new AbstractMap.SimpleEntry<>("RSSI rate average", rssiRateAverage),
                new AbstractMap.SimpleEntry<>("RSSI rate standard deviation", rssiRateStdDev),
                new AbstractMap.SimpleEntry<>("RSSI rate max delay", rssiRateMaxDelay));
    }

    @Override
    public Map<String, ? extends Number> getMetrics() {
        // Each call returns a new immutable single-entry map whose value is always 1.
        return Collections.singletonMap(FAILED_UNLOCK_COUNT_KEY, 1);
    }

    /**
     * Constant names are what gets stored under ERROR_KEY, so renaming one changes the reported
     * value and what fromName accepts.
     */
    public enum OpeningError {
        BLUETOOTH_COMMUNICATION_FAILED,
        TIMED_OUT,
        DEVICE_TIMED_OUT_EARLY,
        DEVICE_TIMED_OUT_APDU,
        DEVICE_TIMED_OUT_FRAGMENT,
        READER_TIMED_OUT_BLE,
        READER_TIMED_OUT_APDU,
        READER_TIMED_OUT_FRAGMENT,
        OUT_OF_RANGE,
        BUSY,
        MOTION_NOT_SUPPORTED,
        TAP_NOT_SUPPORTED,
        REJECTED,
        READER_ANTI_PASSBACK,
        READER_FAILURE;

        /**
         * Enum.valueOf matches names exactly, case included, and throws IllegalArgumentException
         * for an unknown name and NullPointerException for null.
         */
        public static UnlockFailedEvent.OpeningError fromName(String name) {
            return Enum.valueOf(UnlockFailedEvent.OpeningError.class, name);
        }
    }

}
