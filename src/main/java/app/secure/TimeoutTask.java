/*
 * Carries a timer's label and the protocol handler it belongs to; when it expires, onExpired logs
 * the task and reports the label to that handler as a failure.
 */
package app.secure;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TimeoutTask {

    private static final Logger logger = LoggerFactory.getLogger(TimeoutTask.class);

    private final ProtocolHandler protocolLayer;
    private final String timerType;

    public TimeoutTask(ProtocolHandler protocolLayer, String timerType) {
        this.protocolLayer = protocolLayer;
        this.timerType = timerType;
    }

    public void onExpired() {
        logger.warn("Protocol timer {} expired, type: {}", hashCode(), timerType);
        protocolLayer.onFailure(timerType);
    }

}
