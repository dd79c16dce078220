/*
 * PERSONALIZATION_FAILED event that records an API exception as its full stack-trace text and its
 * error code name, and reports a failure count of one as its metric.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;

public class PersonalizationFailedEvent extends StatusResult {

    private static final String PERSONALIZATION_FAILED_COUNT_KEY = "Personalization failed count";
    private static final String STATUS_KEY = "Status";
    private static final String DETAILS_KEY = "Details";

    public PersonalizationFailedEvent(ApiException apiException)  {
        super(OpeningEvent.OpeningEventType.PERSONALIZATION_FAILED,
                new AbstractMap.SimpleEntry(DETAILS_KEY, getStackTraceText(apiException)),
                new AbstractMap.SimpleEntry(STATUS_KEY, apiException != null ? apiException.getErrorCode().name() : ""));
    }

    private static String getStackTraceText(Exception e) {

        if (e == null) {
            return "";
        }
        // printStackTrace writes into the in-memory StringWriter, so the whole trace, including
        // chained causes, becomes one string.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    @Override
    public Map<String, ? extends Number> getMetrics() {
        // A new single-entry map on each call, fixed at 1 so that each event counts as one
        // failure.
        return Collections.singletonMap(PERSONALIZATION_FAILED_COUNT_KEY, 1);
    }
}
