/*
 * Records one BLE session's events and outcome for logging. Every logEvent call appends a timed
 * line to an in-memory log and also writes it to the info logger. The state methods store their
 * outcome fields and then log an event, and describe summarizes those fields afterwards. The
 * constructor's header line is appended without timing and does not start the clock, which starts
 * at the first logEvent.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReaderMessage {

    private static final String LOG_SEPARATOR = " # ";

    private static final Logger LOG = LoggerFactory.getLogger(ReaderMessage.class);
    private static final String NEWLINE = System.getProperty("line.separator");

    private final OpeningTriggerAction trigger;
    private OpeningStatus openingStatus;
    private ReaderResult readerCloseCode;
    private ConnectionState disconnectState;
    private int connectionAttempts;
    private long startTime = 0;
    private long lastEventTime = 0;
    private final StringBuilder log = new StringBuilder();
    /**
     * Stays NONE unless onTimeout sets it, so describe always has a value to print.
     */
    private EventSource timeoutType = EventSource.NONE;

    /**
     * Composite log of the events and timing within a session
     */
    public ReaderMessage(OpeningTriggerAction trigger) {
        this.trigger = trigger;
        appendLog("======== BLE session with device " + trigger.getReaderAddress() + " ========");
    }

    private void appendLog(String event) {
        this.log.append(event).append(NEWLINE);
        String message = "BLE Session: " + LOG_SEPARATOR + event;
        LOG.info(message);
    }

    public void closeWithStatus(OpeningStatus openingStatus) {
        this.openingStatus = openingStatus;
        logEvent("Closing with opening status: " + openingStatus);
    }

    /**
     * If the close code passed is null, describe omits it.
     */
    public void onDisconnecting(ConnectionState state, ReaderResult readerCloseCode) {
        this.disconnectState = state;
        this.readerCloseCode = readerCloseCode;
        logEvent("Disconnecting from device, after connection attempt " + connectionAttempts + ", reader close code: " + readerCloseCode);
    }

    /**
     * A startTime of zero marks that no timed event has happened yet. Duration runs from the first
     * event to the previous one, and delta from the previous one to now: events at 1000, 1300 and
     * 1800 ms log durations 0, 0 and 300 and deltas 0, 300 and 500.
     */
    public void logEvent(String event) {
        long now = System.currentTimeMillis();
        if (startTime == 0) {
            startTime = now;
            lastEventTime = now;
        }
        final long duration = lastEventTime - startTime;
        final long deltaTime = now - lastEventTime;
        appendLog("Event: " + event + ", duration: " + duration + "ms, delta: " + deltaTime + "ms");
        lastEventTime = now;
    }

    public OpeningStatus getOpeningStatus(){
        return this.openingStatus;
    }

    public EventSource getTimeoutType(){
        return timeoutType;
    }

    public ConnectionState getDisconnectState(){
        return disconnectState;
    }

    public void onTimeout(ConnectionState disconnectState,
                          ReaderMessage.EventSource timeoutType) {
        this.disconnectState = disconnectState;
        this.timeoutType = timeoutType;
        logEvent("Timeout: " + disconnectState);
    }

    /**
     * Stores the count it is given rather than incrementing, so the caller owns the numbering.
     */
    public void onConnectAttempt(int attempts) {
        this.connectionAttempts = attempts;
        logEvent("Connect to device: " + trigger.getReaderAddress() + ", attempt: " + attempts);
    }

    /**
     * Produce log overview of current object
     */
    public String describe() {
        // Starts from toString. Connection attempts and timeout type are always printed, the other
        // fields only once they are set, and connection attempts reads 0 if onConnectAttempt was
        // never called.
        final StringBuilder description = new StringBuilder(this.toString());
        description.append(NEWLINE).append("Connection attempts: ").append(connectionAttempts);

        if (openingStatus != null) {
            description.append(NEWLINE).append("Opening status: ").append(openingStatus);
        }
        if (disconnectState != null) {
            description.append(NEWLINE).append("Disconnect state: ").append(disconnectState);
        }
        if (readerCloseCode != null) {
            description.append(NEWLINE).append("Reader code: ").append(readerCloseCode);
        }
        description.append(NEWLINE).append("Reader Timeout type: ").append(timeoutType);
        return description.toString();
    }

    public OpeningTriggerAction getTrigger() {
        return trigger;
    }

    public ReaderResult getReaderCloseCode() {
        return readerCloseCode;
    }

    @Override
    public String toString() {
        return "Session # " + trigger;
    }

    public enum EventSource {
        NONE, READER_APDU, READER_FRAGMENT, READER_BLE;

        /**
         * Enum.valueOf matches exactly and case-sensitively, throwing IllegalArgumentException for
         * a name that is not one of the four constants and NullPointerException for null.
         */
        public static EventSource fromName(String name) {
            return EventSource.valueOf(EventSource.class,name);
        }

    }
}
