package app.secure;

import java.util.AbstractMap.SimpleEntry;
import java.util.Collections;
import java.util.Map;

/**
 * Class to be used to report successful unlocks
 *
 */
public class UnlockStatistics extends StatusResult {

  /** Opening type key */
  public static final String OPENING_TYPE_KEY = "Opening type";

  /**
   * RSSI key
   */
  public static final String RSSI_KEY = "RSSI";

  /**
   * Scanning time key
   */
  public static final String SCAN_SECONDS_KEY = "Seconds scanning";

  /**
   * Additional details key
   */
  public static final String DETAILS_KEY = "Details";

  /**
   * Unlock count key
   */
  public static final String UNLOCK_COUNT_KEY = "Successful unlock count";

  /**
   * RSSI average key
   */
  public static final String RSSI_AVG_KEY = "RSSI rate average";

  /**
   * RSSI standard deviation key
   */
  public static final String RSSI_STD_DEV_KEY = "RSSI rate standard deviation";

  /**
   * RSSI maximum delay key
   */
  public static final String RSSI_MAX_DELAY_KEY = "RSSI rate max delay";

  /**
   * Constructor
   *
   * @param openingMethod      Opening method
   * @param rssi               Optimal RSSI
   * @param secondsScanning    Seconds needed to find the lock
   * @param details            Additional information
   * @param rssiRateAverage    RSSI rate average
   * @param rssiRateStdDev     RSSI rate standard deviation
   * @param rssiRateMaxTimeGap RSSI rate maximum delay
   */
  public UnlockStatistics(OpeningMethod openingMethod,
                          int rssi,
                          long secondsScanning,
                          String details,
                          long rssiRateAverage,
                          long rssiRateStdDev,
                          long rssiRateMaxTimeGap) {
    // Each unlock carries its opening method name, RSSI, scan time, details and RSSI rate
    // statistics as details, and openingMethod must not be null.
    super(OpeningEventType.UNLOCK,
        new SimpleEntry<String, Object>(OPENING_TYPE_KEY, openingMethod.name()),
        new SimpleEntry<String, Object>(RSSI_KEY, rssi),
        new SimpleEntry<String, Object>(SCAN_SECONDS_KEY, secondsScanning),
        new SimpleEntry<String, Object>(DETAILS_KEY, details),
        new SimpleEntry<String, Object>(RSSI_AVG_KEY, rssiRateAverage),
        new SimpleEntry<String, Object>(RSSI_STD_DEV_KEY, rssiRateStdDev),
        new SimpleEntry<String, Object>(RSSI_MAX_DELAY_KEY, rssiRateMaxTimeGap));
  }

  /**
   * Each instance counts as exactly one successful unlock, unlike the base class, which reports no
   * metrics.
   */
  @Override
  public Map<String, ? extends Number> getMetrics() {
    return Collections.singletonMap(UNLOCK_COUNT_KEY, 1);
  }
}
