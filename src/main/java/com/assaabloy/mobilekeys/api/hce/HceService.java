/*
 * Acts as an Android host card emulation service that passes each command APDU from an NFC reader
 * to a Seos reader session manager built over the Mobile Keys SDK instance, and returns the
 * manager's response bytes. When the first command of a session arrives, the service opens the
 * session, reports an unlock outcome and posts an opened event. Responses with a status other than
 * success post info events. Deactivation closes an active session, posts a closed event and
 * schedules a readback. The SDK instance and session manager are shared fields: onCreate sets
 * them, and processCommandApdu rebuilds them lazily if the SDK was not reachable at creation.
 */
package com.assaabloy.mobilekeys.api.hce;

import android.annotation.TargetApi;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.StatusWord;

import app.secure.EventBus;
import app.secure.OpeningEventReporter;
import app.secure.SeosReaderSessionManager;
import app.secure.StateListenerProvider;
import app.secure.StatusWordException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HceService enabling HCE card emulation towards NFC readers.
 * <p>
 * Connection state changes are posted as <code>HceConnectionEvent</code>: when a reader session is opened,
 * when it is closed, and when a command completes with a status other than success.
 * </p>
 */
@TargetApi(19)
public class HceService extends HostApduService {

    /**
     * Set in onCreate and replaced whenever processCommandApdu fetches the SDK late; it tracks
     * whether a reader session is open.
     */
    private SeosReaderSessionManager sessionHandler;
    /**
     * Null when the SDK was uninitialized at lookup time, which processCommandApdu checks on every
     * command.
     */
    private MobileKeys mobileKeys;
    private static final Logger LOGGER = LoggerFactory.getLogger(HceService.class);

    /**
     * Built fresh each time a session opens. If the SDK instance is null or not a
     * StateListenerProvider, the exception is logged and a reporter with a null listener is
     * returned, so opening the session still goes ahead.
     */
    private OpeningEventReporter eventReporter() {
        try {
            return new OpeningEventReporter(((StateListenerProvider) mobileKeys).getStateListener());
        } catch (Exception ex) {
            LOGGER.warn("Failed to initialize event reporting", ex);
            return new OpeningEventReporter(null);
        }
    }

    /**
     * Returns null instead of propagating IllegalStateException when the SDK singleton is
     * uninitialized, so callers can fall back.
     */
    MobileKeys getMobileKeysApi() {
        MobileKeys mobileKeysApi = null;
        try {
            mobileKeysApi = MobileKeysApi.getInstance().getMobileKeys();
        } catch (IllegalStateException ex) {
            LOGGER.error("The HceService attempted to reach the Mobile Keys SDK but it was uninitialized", ex);
        }
        return mobileKeysApi;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mobileKeys = getMobileKeysApi();
        // Built even when mobileKeys is null; processCommandApdu replaces it once the SDK becomes
        // reachable.
        sessionHandler = new SeosReaderSessionManager(mobileKeys);
        LOGGER.debug("======== HCE session Created ========");
    }

    @Override
    public void onDeactivated(int reason) {
        LOGGER.debug("Closing reader session, reason: " + reason);

        // Failures are logged and swallowed because this platform callback cannot report them. The
        // readback is scheduled only after an active session closes without error.
        try {
            if (sessionHandler.isSessionActive()) {
                LOGGER.debug("Closing session");
                sessionHandler.closeSession();
                onSessionClosed(reason);
                mobileKeys.scheduleReadback();
                LOGGER.debug("Closed session");
            }
        } catch (Exception ex) {
            LOGGER.warn("Failed to close session", ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes unconditionally, unlike onDeactivated, and posts no closed event.
        sessionHandler.closeSession();
        LOGGER.debug("======== HCE session Destroyed ========");
    }

    void onSessionClosed(int reason) {
        EventBus eventBus = EventBus.getInstance(getApplicationContext());
        eventBus.post(HceConnectionEvent.connectionClosed(reason), HceConnectionEvent.class);
    }

    /**
     * Called for non-success status words, both from normal responses and from caught exceptions.
     */
    void onSessionInfo(StatusWord statusWord) {
        EventBus eventBus = EventBus.getInstance(getApplicationContext());
        eventBus.post(HceConnectionEvent.connectionInfo(HceConnectionEvent.HceConnectionInfoType.fromStatusWord(statusWord)),
                HceConnectionEvent.class);
    }

    void onSessionOpened() {
        EventBus eventBus = EventBus.getInstance(getApplicationContext());
        eventBus.post(HceConnectionEvent.connectionOpened(), HceConnectionEvent.class);
    }

    @Override
    public byte[] processCommandApdu(byte[] apdu, Bundle extras) {
        // Retries the SDK lookup lazily, and the synchronized block looks it up again. If the SDK
        // is still unavailable, the reader gets FILE_NOT_FOUND and no session is opened.
        if (mobileKeys == null) {
            synchronized (this) {
                mobileKeys = getMobileKeysApi();
                if (mobileKeys == null) {
                    notifyUnhandled();
                    return StatusWord.FILE_NOT_FOUND.toBytes();
                }
                sessionHandler = new SeosReaderSessionManager(mobileKeys);
            }
        }

        long start = System.currentTimeMillis();
        LOGGER.debug("Received apdu: " + HexUtils.toHex(apdu));

        byte[] apduResponse;
        try {
            // Session setup, reporting and the opened event all happen before the first APDU of a
            // session is processed.
            if (!sessionHandler.isSessionActive()) {
                sessionHandler.openSession();
                eventReporter().reportUnlockOutcome();
                onSessionOpened();
            }

            SeosReaderSessionManager.ApduResponse response = sessionHandler.processApdu(apdu);
            if (response.getStatus() != StatusWord.NO_ERROR) {
                onSessionInfo(response.getStatus());
            }
            LOGGER.debug("Response delivered in {} ms.", System.currentTimeMillis() - start);
            apduResponse = response.getData();
        } catch (StatusWordException ex) {
            LOGGER.error("Process command APDU failed", ex);
            onSessionInfo(ex.getStatusWord());
            apduResponse = ex.getStatusWord().toBytes();
        } catch (Exception ex) {
            LOGGER.error("Process command APDU failed", ex);
            onSessionInfo(StatusWord.UNKNOWN);
            apduResponse = StatusWord.FILE_NOT_FOUND.toBytes();
        }
        return apduResponse;
    }
}
