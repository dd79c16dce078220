package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap.SimpleEntry;

/**
 * Class to be used to report Init failures
 *
 */
public class SetupInitFailure extends StatusResult {

	private static final String HTTP_STATUS_KEY = "HTTP status";
	private static final String STATUS_KEY = "Status";

	/**
	 * Constructor
	 *
	 * @param httpStatus HTTP status code to be associated with the metric
	 */
	public SetupInitFailure(int httpStatus) {
		// Init failures always report SETUP_INIT; without an error code the status attribute is
		// the integer 0.
		super(OpeningEventType.SETUP_INIT, new SimpleEntry<String, Object>(HTTP_STATUS_KEY, httpStatus),
				new SimpleEntry<String, Object>(STATUS_KEY, 0));
	}
	
	/**
	 * Constructor using internal error code
	 * 
	 * @param httpStatus HTTP status code to be associated with the metric 
	 * @param errorCode Internal error code 
	 */
	public SetupInitFailure(int httpStatus, InternalErrorCode errorCode) {
		// The status attribute stores the error code's name, and a null error code throws when
		// name() is called.
		super(OpeningEventType.SETUP_INIT, new SimpleEntry<String, Object>(HTTP_STATUS_KEY, httpStatus),
				new SimpleEntry<String, Object>(STATUS_KEY, errorCode.name()));
	}

}
