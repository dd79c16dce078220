/*
 * Reports a key revocation as a StatusResult whose only metric is "Key count" with the value -1,
 * held in an immutable single-entry map built once per instance.
 */
package app.secure;

import java.util.Collections;
import java.util.Map;

public class KeyCountEvent extends StatusResult {
    public static final String KEY_COUNT_KEY = "Key count";

    private final Map<String, ? extends Number> keyCount = buildKeyCount();

    public KeyCountEvent() {
        super(OpeningEvent.OpeningEventType.KEY_REVOKED);
    }

    private Map<String, ? extends Number> buildKeyCount() {
        return Collections.singletonMap(KEY_COUNT_KEY, -1);
    }

    @Override
    public Map<String, ? extends Number> getMetrics() {
        return keyCount;
    }

}
