/*
 * Turns the outcome of a reader opening into events for a StateListener. reportOpening derives the
 * average, maximum and deviation of the scan interval from the reader's scan history. It then
 * sends UnlockStatistics on success, or UnlockFailedEvent on failure. The failure's error comes
 * from the reader timeout source first, then from reader close codes 4 to 6, and otherwise from
 * the opening status. A static timestamp shared by all instances records the last success, so
 * failures can carry the time since then. Every report method does nothing when the listener is
 * null.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpeningEventReporter {
    private static final Logger LOG = LoggerFactory.getLogger(OpeningEventReporter.class);

    /**
     * Starts at 0, so before any success the elapsed time exceeds the 20 s limit and is reported
     * as 0.
     */
    private static long lastOpeningTimeMillis = 0;
    private static final long MAX_OPENING_DURATION_MS = 20 * 1000; // 20 seconds

    private final StateListener listener;

    public OpeningEventReporter(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the average of consecutive differences and the largest absolute difference, or (0,
     * 0) for fewer than two entries. Example: [1000, 1300, 1900] gives differences 300 and 600, so
     * the average is 900 / 2 = 450 and the max is 600. The sum uses signed differences, so
     * out-of-order times lower the average but still count toward the max.
     */
    public static Map.Entry<Long, Long> scanIntervalAverageAndMax(List<Long> scanHistory) {
        if (scanHistory.size() < 2) {
            return new AbstractMap.SimpleImmutableEntry<>(0L, 0L);
        }
        long sum = 0;
        long max = 0;
        long lastScan = 0;
        for (Long scanTime : scanHistory) {
            // A lastScan of 0 means no earlier entry has been seen yet.
            if (lastScan == 0) {
                lastScan = scanTime;
                continue;
            }
            long diff = scanTime - lastScan;
            long abs = Math.abs(diff);
            if (abs > max) {
                max = abs;
            }
            sum += diff;
            lastScan = scanTime;
        }
        long average = sum / (scanHistory.size() - 1);
        return new AbstractMap.SimpleImmutableEntry<>(average, max);
    }

    /**
     * Returns the integer square root of the mean squared distance of each interval from avg.
     * Example: [1000, 1300, 1900] with avg 450 gives 22500 + 22500 = 45000, then 45000 / 2 =
     * 22500, and the square root is 150.
     */
    public static long scanIntervalDeviation(List<Long> scanHistory, long avg) {
        if (scanHistory.size() < 2) {
            return 0;
        }
        long lastScan = 0;
        long sumOfSquaredDiff = 0;
        for (Long scanTime : scanHistory) {
            if (lastScan == 0) {
                lastScan = scanTime;
                continue;
            }
            sumOfSquaredDiff += (long) Math.pow(scanTime - lastScan - avg, 2);
            lastScan = scanTime;
        }
        return (long) Math.sqrt(sumOfSquaredDiff / (scanHistory.size() - 1));
    }

    public void sendNfcEvent() {
        if (listener != null) {
            // An NFC opening carries no BLE measurements, so every numeric field is 0 and the
            // description is empty.
            listener.onResult(new UnlockStatistics(OpeningMethod.NFC, 0, 0, "", 0, 0, 0));
        }
    }

    /**
     * Always sends UNLOCK and then UNLOCK_FAILED, in that order.
     */
    public void reportUnlockOutcome() {
        if (listener != null) {
            listener.onStateChanged(OpeningEvent.OpeningEventType.UNLOCK);
            listener.onStateChanged(OpeningEvent.OpeningEventType.UNLOCK_FAILED);
        }
    }

    public void reportOpening(Reader reader, OpeningStatus openingStatus, ReaderMessage readerMessage, OpeningType openingType, ConnectionStage connectionStage, long rtdNanos) {
        if (listener != null) {
            Map.Entry<Long, Long> scanInterval = scanIntervalAverageAndMax(reader.scanHistory());
            long scanIntervalInMillis = scanInterval.getKey();
            long scanIntervalMax = scanInterval.getValue();
            long scanIntervalDeviation = scanIntervalDeviation(reader.scanHistory(), scanIntervalInMillis);

            long timeSinceLastOpening = System.currentTimeMillis() - lastOpeningTimeMillis;
            // A negative value occurs when the clock moves backwards. That case and gaps over 20 s
            // are both reported as 0.
            if (timeSinceLastOpening > MAX_OPENING_DURATION_MS || timeSinceLastOpening < 0) {
                timeSinceLastOpening = 0;
            }

            // The timestamp is updated only on success, and only after timeSinceLastOpening has
            // been computed. Success events do not carry that value.
            if (openingStatus == OpeningStatus.SUCCESS) {
                lastOpeningTimeMillis = System.currentTimeMillis();
                listener.onResult(new UnlockStatistics(
                        OpeningMethod.fromOpeningType(openingType),
                        reader.rssi(),
                        rtdNanos,
                        readerMessage != null ? readerMessage.describe() : "",
                        scanIntervalInMillis,
                        scanIntervalDeviation,
                        scanIntervalMax
                ));
            } else {
                if (readerMessage != null) {
                    // A reader-side timeout takes precedence over any close code.
                    if (readerMessage.getTimeoutType() != ReaderMessage.EventSource.NONE) {
                        listener.onResult(new UnlockFailedEvent(
                                OpeningMethod.fromOpeningType(openingType),
                                reader.rssi(),
                                readerTimeoutStatus(readerMessage.getTimeoutType()),
                                connectionStage,
                                rtdNanos,
                                readerMessage.describe(),
                                scanIntervalInMillis,
                                scanIntervalDeviation,
                                scanIntervalMax,
                                timeSinceLastOpening
                        ));
                    } else {
                        // A missing close code becomes -1 and falls to the default branch.
                        // Example: close code 5 yields DEVICE_TIMED_OUT_FRAGMENT, while 7 or -1
                        // fall back to the opening status.
                        byte closeCode = readerMessage.getReaderCloseCode() != null ? readerMessage.getReaderCloseCode().getResultCode() : -1;
                        switch (closeCode) {
                            case 4:
                            case 5:
                            case 6:
                                listener.onResult(new UnlockFailedEvent(
                                        OpeningMethod.fromOpeningType(openingType),
                                        reader.rssi(),
                                        deviceTimeoutStatus(closeCode),
                                        connectionStage,
                                        rtdNanos,
                                        readerMessage.describe(),
                                        scanIntervalInMillis,
                                        scanIntervalDeviation,
                                        scanIntervalMax,
                                        timeSinceLastOpening
                                ));
                                break;
                            default:
                                listener.onResult(new UnlockFailedEvent(
                                        OpeningMethod.fromOpeningType(openingType),
                                        reader.rssi(),
                                        openingStatusOf(openingStatus),
                                        connectionStage,
                                        rtdNanos,
                                        readerMessage.describe(),
                                        scanIntervalInMillis,
                                        scanIntervalDeviation,
                                        scanIntervalMax,
                                        timeSinceLastOpening
                                ));
                        }
                    }
                } else {
                    listener.onResult(new UnlockFailedEvent(
                            OpeningMethod.fromOpeningType(openingType),
                            reader.rssi(),
                            openingStatusOf(openingStatus),
                            connectionStage,
                            rtdNanos,
                            "",
                            scanIntervalInMillis,
                            scanIntervalDeviation,
                            scanIntervalMax,
                            timeSinceLastOpening
                    ));
                }
            }
        }
    }

    /**
     * Converts by constant name, so each OpeningStatus used here must resolve through
     * OpeningError.fromName.
     */
    private UnlockFailedEvent.OpeningError openingStatusOf(OpeningStatus status) {
        return UnlockFailedEvent.OpeningError.fromName(status.name());
    }

    /**
     * Any source other than the three reader sources, NONE included, maps to the generic
     * TIMED_OUT.
     */
    private UnlockFailedEvent.OpeningError readerTimeoutStatus(ReaderMessage.EventSource timeoutType) {
        switch (timeoutType) {
            case READER_APDU:
                return UnlockFailedEvent.OpeningError.READER_TIMED_OUT_APDU;
            case READER_FRAGMENT:
                return UnlockFailedEvent.OpeningError.READER_TIMED_OUT_FRAGMENT;
            case READER_BLE:
                return UnlockFailedEvent.OpeningError.READER_TIMED_OUT_BLE;
            default:
                return UnlockFailedEvent.OpeningError.TIMED_OUT;
        }
    }

    /**
     * The default branch can only be reached by a direct call, because reportOpening calls this
     * method only for codes 4 to 6.
     */
    private UnlockFailedEvent.OpeningError deviceTimeoutStatus(byte closeCode) {
        switch (closeCode) {
            case 4:
                return UnlockFailedEvent.OpeningError.DEVICE_TIMED_OUT_EARLY;
            case 5:
                return UnlockFailedEvent.OpeningError.DEVICE_TIMED_OUT_FRAGMENT;
            case 6:
                return UnlockFailedEvent.OpeningError.DEVICE_TIMED_OUT_APDU;
            default:
                return UnlockFailedEvent.OpeningError.TIMED_OUT;
        }
    }

    public enum ConnectionStage {
        CONNECT,
        SERVICE_DISCOVERY,
        SUBSCRIBE_TO_SERVICE,
        DATA_TRANSFER,
        UNKNOWN;

        /**
         * Requires the exact constant name, for example "DATA_TRANSFER". Any other string throws
         * IllegalArgumentException.
         */
        public static ConnectionStage parse(String stage) {
            return ConnectionStage.valueOf(ConnectionStage.class, stage);
        }
    }
}
