package app.secure;

import java.util.Collections;
import java.util.Map;

/**
 * Event that reports, at startup, how many keys the endpoint holds.
 */
public class CounterEvent extends StatusResult {
    public static final String KEY_COUNT_KEY = "Key count";

    private final Map<String, ? extends Number> keyCount;

    public CounterEvent(int count) {
        super(OpeningEvent.OpeningEventType.STARTED);
        // The map is immutable and holds one entry: the count under KEY_COUNT_KEY.
        this.keyCount = Collections.singletonMap(KEY_COUNT_KEY, count);
    }

    @Override
    public Map<String, ? extends Number> getMetrics() {
        return keyCount;
    }
}
