/*
 * SETUP_PERSONALIZE event carrying the HTTP status, a status entry (0 on success or the error code
 * name on failure) and the number of polls counted before it.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class PersonalizeEvent extends StatusResult {

    private static final String HTTP_STATUS_KEY = "HTTP status";
    private static final String STATUS_KEY = "Status";
    private static final String POLL_COUNT_KEY = "Poll count";

    public PersonalizeEvent(int httpStatus, int pollCount) {

        super(OpeningEvent.OpeningEventType.SETUP_PERSONALIZE, new AbstractMap.SimpleEntry(HTTP_STATUS_KEY, httpStatus), new AbstractMap.SimpleEntry(STATUS_KEY, 0), new AbstractMap.SimpleEntry(POLL_COUNT_KEY, pollCount));
    }

    public PersonalizeEvent(int httpStatus, InternalErrorCode errCode, int pollCount) {

        // errCode must be non-null because name() is called on it; EventReporter normalizes it
        // before calling here.
        super(OpeningEvent.OpeningEventType.SETUP_PERSONALIZE, new AbstractMap.SimpleEntry(HTTP_STATUS_KEY, httpStatus), new AbstractMap.SimpleEntry(STATUS_KEY, errCode.name()), new AbstractMap.SimpleEntry(POLL_COUNT_KEY, pollCount));
    }
}
