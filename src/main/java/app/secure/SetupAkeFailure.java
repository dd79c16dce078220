package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap.SimpleEntry;

/**
 * Class to be used to report Setup AKE / AKE Overflow failures
 *
 */
public class SetupAkeFailure extends StatusResult {

  private static final String HTTP_STATUS_KEY = "HTTP status";
  private static final String STATUS_KEY = "Status";

  /** Highest attempt number that has its own setup state; above it the state is an overflow */
  private static final int OVERFLOW_LIMIT = 2;

  /**
   * Constructor
   *
   * @param httpStatus HTTP status code to be associated with the metric
   * @param attempts   Number of attempts performed
   */
  public SetupAkeFailure(int httpStatus, int attempts) {
    // Without an error code the status attribute is the integer 0; the other constructor stores
    // the error code's name instead.
    super(toSetupState(attempts), new SimpleEntry<String, Object>(HTTP_STATUS_KEY, httpStatus),
        new SimpleEntry<String, Object>(STATUS_KEY, 0));
  }

  /**
   * Constructor
   *
   * @param httpStatus HTTP status code to be associated with the metric
   * @param attempts   Number of attempts performed
   * @param errorCode  Internal error code
   */
  public SetupAkeFailure(int httpStatus, int attempts, InternalErrorCode errorCode) {
    super(toSetupState(attempts), new SimpleEntry<String, Object>(HTTP_STATUS_KEY, httpStatus),
        new SimpleEntry<String, Object>(STATUS_KEY, errorCode.name()));
  }

  /**
   * Attempts 2 or fewer map to "SETUP_AKE_" plus the number (1 gives "SETUP_AKE_1"); 3 or more
   * give SETUP_AKE_OVERFLOW.
   */
  private static OpeningEventType toSetupState(int attempts) {
    return (attempts > OVERFLOW_LIMIT)
        ? OpeningEventType.SETUP_AKE_OVERFLOW
        : OpeningEventType.fromName("SETUP_AKE_" + attempts);
  }
}
