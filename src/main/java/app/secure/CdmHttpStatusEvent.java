/*
 * Setup event of type SETUP_CDM carrying the HTTP status of a CDM request plus a status entry: 0
 * on success, or the error code's enum name on failure.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class CdmHttpStatusEvent extends StatusResult {

    private static final String HTTP_STATUS_KEY = "HTTP status";
    private static final String STATUS_KEY = "Status";

    public CdmHttpStatusEvent(int httpStatus) {
        super(OpeningEvent.OpeningEventType.SETUP_CDM, new AbstractMap.SimpleEntry(HTTP_STATUS_KEY, httpStatus), new AbstractMap.SimpleEntry(STATUS_KEY, 0));
    }

    public CdmHttpStatusEvent(int httpStatus, InternalErrorCode errCode) {
        // errCode must be non-null because name() is called on it; EventReporter replaces a null
        // code with UNKNOWN_ERROR before building this event.
        super(OpeningEvent.OpeningEventType.SETUP_CDM, new AbstractMap.SimpleEntry(HTTP_STATUS_KEY, httpStatus), new AbstractMap.SimpleEntry(STATUS_KEY, errCode.name()));
    }

}
