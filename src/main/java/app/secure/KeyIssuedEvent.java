/*
 * KEY_ISSUED event whose metrics always report a key count of one.
 */
package app.secure;

import java.util.Collections;
import java.util.Map;

public class KeyIssuedEvent extends StatusResult {

    public static final String KEY_COUNT_KEY = "Key count";
    /**
     * Built once per instance during field initialization; singletonMap is immutable, so callers
     * cannot change the count.
     */
    private final Map<String, ? extends Number> keyCount = createKeyCountMap();

    public KeyIssuedEvent() {
        super(OpeningEvent.OpeningEventType.KEY_ISSUED);
    }

    private Map<String, ? extends Number> createKeyCountMap() {

        return Collections.singletonMap(KEY_COUNT_KEY, 1);
    }

    @Override
    public Map<String, ? extends Number> getMetrics() {
        return keyCount;
    }

}
