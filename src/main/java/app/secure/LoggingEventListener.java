/*
 * StateListener that only writes each callback to the log: messages and state changes at debug,
 * progress and results at info. Reset is ignored.
 */
package app.secure;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingEventListener implements StateListener {
    private static final Logger logger = LoggerFactory.getLogger(LoggingEventListener.class);

    @Override
    public void onReset() {
        //nop
    }

    @Override
    public void onMessage(String environment) {
        logger.debug("Set environment: {}", environment);
    }

    @Override
    public void onProgress(String seosVersion, int numKeys) {
        logger.info("Startup event, environment: {}, keyCount {}", seosVersion, numKeys);
    }

    @Override
    public void onStateChanged(OpeningEvent.OpeningEventType openingEventType) {
        logger.debug("Starting event timer for event type {}", openingEventType);
    }

    @Override
    public void onResult(OpeningEvent optionalEvent) {
        // Dereferences both the event and its type to get the label, so a null event or a null
        // type throws here.
        logger.info("Send event {}", optionalEvent.getType().getLabel());
    }
}
