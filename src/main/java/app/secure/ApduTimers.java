/*
 * Runs two timeouts for exchanges with a reader, one per APDU and one per fragment. Each is a
 * Pulse on the given work thread, with its period taken from the reader connection parameters. A
 * caller starts a timer naming the protocol handler in charge, and cancels it through
 * cancelApduTimer, cancelAll or close. If the timer fires first, the TimeoutTask it carries
 * reports a failure to that handler. Each timer holds at most one pending task.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.ReaderConnectionParams;
import com.assaabloy.mobilekeys.api.concurrency.Pulse;
import com.assaabloy.mobilekeys.api.concurrency.PulseCallback;
import com.assaabloy.mobilekeys.api.concurrency.WorkThread;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Both pulses use this object as their callback, and only TimeoutTask messages are ever scheduled
 * here, which is why onPulsation can cast without a check.
 */
public class ApduTimers implements PulseCallback {

    private static final Logger logger = LoggerFactory.getLogger(ApduTimers.class);

    public static final String FRAGMENT_TIMER_NAME = "Fragment timer";
    public static final String APDU_TIMER_NAME = "APDU timer";

    private final Pulse<TimeoutTask> fragmentTimer;
    private final Pulse<TimeoutTask> apduTimer;

    public ApduTimers(WorkThread workThread, ReaderConnectionParams readerConnectionParams) {

        fragmentTimer = new Pulse<TimeoutTask>(workThread, this, readerConnectionParams.getApduFragmentTimeout(), true);
        apduTimer = new Pulse<TimeoutTask>(workThread, this, readerConnectionParams.getApduTimeout(), true);

    }

    /**
     * A timer that is already canceled is left alone, so repeated cancels do nothing and log
     * nothing.
     */
    private synchronized void cancelFragmentTimer() {
        if (!fragmentTimer.isCanceled()) {
            logger.debug("Removing callback for fragment timer");
            fragmentTimer.cancel();
        }
    }

    @Override
    public void onPulsation(Object message) {
        handleTimeout((TimeoutTask) message);
    }

    public void handleTimeout(TimeoutTask message) {
        message.onExpired();
    }

    /**
     * Has the same effect as cancelAll, plus a log line; either timer can be started again
     * afterwards, because start only checks that the pulse is canceled.
     */
    public void close() {
        logger.debug("Closing timing monitor, all pending timers canceled");
        cancelApduTimer();
        cancelFragmentTimer();
    }

    //Fragment timer contains reference to the protocol layer,
    //so only one instance will exist
    public synchronized void startFragmentTimer(ProtocolHandler protocolHandler, int fragmentCount) {
        if (fragmentTimer.isCanceled()) {
            fragmentTimer.cancel();

            TimeoutTask message = new TimeoutTask(protocolHandler, FRAGMENT_TIMER_NAME);
            logger.debug("Scheduling fragment timer {} for fragment count: {}", message.hashCode(), fragmentCount);
            fragmentTimer.schedule(message);
        } else {
            // Starting a timer a second time without a cancel in between raises an error instead
            // of replacing the pending task.
            throw new ReaderException(FRAGMENT_TIMER_NAME + " already running", true);
        }
    }

    public synchronized void cancelApduTimer() {
        if (!apduTimer.isCanceled()) {
            logger.debug("Removing callback for APDU timer");
            apduTimer.cancel();
        }
    }

    public synchronized void cancelAll() {
        cancelApduTimer();
        cancelFragmentTimer();
    }

    //APDU timer contains reference to the protocol layer,
    //so only one instance will exist
    public synchronized void startApduTimer(ProtocolHandler protocolHandler) {
        if (apduTimer.isCanceled()) {
            TimeoutTask message = new TimeoutTask(protocolHandler, APDU_TIMER_NAME);
            logger.debug("Scheduling apdu timer {}", message.hashCode());
            apduTimer.schedule(message);
        } else {
            throw new ReaderException(APDU_TIMER_NAME + " already running", true);
        }
    }

}
