/*
 * Turns the end of an opening attempt into a report on an OpeningEventReporter built for that one
 * call. reportOpening takes the trigger and reader from the reader message, maps the state at
 * disconnect to a connection stage and measures the time elapsed since the given start stamp,
 * while reportClosed only reports the unlock outcome. Each call asks the listener provider afresh,
 * and a failure there yields a reporter with a null listener instead of an exception.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.Reader;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanEventReporter {

    private static final Logger logger = LoggerFactory.getLogger(ScanEventReporter.class);

    private OpeningEventReporter getEventReporter(StateListenerProvider listenerProvider) {
        final OpeningEventReporter eventReporter;

        try {
            eventReporter = new OpeningEventReporter(listenerProvider.getStateListener());
        } catch (Exception e) {
            logger.warn("Failed to initialize event reporting", e);
            return new OpeningEventReporter(null);
        }

        return eventReporter;
    }

    /**
     * A null state, and any state not listed, maps to UNKNOWN; CONNECTED and DISCOVERED both count
     * as service discovery, and TRANSMIT and RECEIVE both count as data transfer.
     */
    private OpeningEventReporter.ConnectionStage toEventType(ConnectionState connectionState) {
        if (connectionState == null) {
            return OpeningEventReporter.ConnectionStage.UNKNOWN;
        }

        switch (connectionState) {
            case CONNECTING:
                return OpeningEventReporter.ConnectionStage.CONNECT;

            case CONNECTED:
            case DISCOVERED:
                return OpeningEventReporter.ConnectionStage.SERVICE_DISCOVERY;

            case SUBSCRIBING:
                return OpeningEventReporter.ConnectionStage.SUBSCRIBE_TO_SERVICE;

            case TRANSMIT:
            case RECEIVE:
                return OpeningEventReporter.ConnectionStage.DATA_TRANSFER;

            default:
                return OpeningEventReporter.ConnectionStage.UNKNOWN;
        }

    }

    public void reportClosed(StateListenerProvider listenerProvider) {
        getEventReporter(listenerProvider).reportUnlockOutcome();
    }

    public void reportOpening(StateListenerProvider listenerProvider, OpeningStatus openingStatus, ReaderMessage readerMessage, long timeStampStart) {

        final OpeningTriggerAction openingTriggerAction = readerMessage.getTrigger();

        final Reader reader = openingTriggerAction.reader();

        final OpeningEventReporter.ConnectionStage connectionState = toEventType(readerMessage.getDisconnectState());
        // The duration is truncated to whole seconds, so a 2999 ms transaction reports 2 and
        // anything under one second reports 0.
        final long transactionDuration = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - timeStampStart);

        getEventReporter(listenerProvider).reportOpening(reader, openingStatus, readerMessage, openingTriggerAction.openingType(), connectionState, transactionDuration);
    }
}
