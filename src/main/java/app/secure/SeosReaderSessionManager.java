/*
 * Relays APDUs from a host card emulation channel to a Mobile Keys reader session and turns the
 * results into status-word responses. openSession must run before processApdu, which throws when
 * no session is held. closeSession closes the session and clears the field, so a later openSession
 * opens a fresh one. Select commands whose AID lies in HceAidRange are rewritten into a select of
 * the Seos applet, other selects get FILE_NOT_FOUND, and all other commands are forwarded
 * unchanged.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosReaderSessionManager {
    private static final Logger log = LoggerFactory.getLogger(SeosReaderSessionManager.class);

    private final MobileKeys mobileKeys;
    /**
     * Null until openSession succeeds and again after closeSession; isSessionActive and
     * processApdu both test it.
     */
    private ReaderSession readerSession;

    public SeosReaderSessionManager(MobileKeys mobileKeys) {
        this.mobileKeys = mobileKeys;
    }

    private ApduResult transmit(ApduCommand cmd) {
        return readerSession.process(cmd);
    }

    public void requestReadback() {
        mobileKeys.scheduleReadback();
    }

    public boolean isSessionActive() {
        return readerSession != null && readerSession.isSessionOpen();
    }

    @SneakyThrows
    public ApduResponse processApdu(byte[] command) {
        log.debug("Received apdu: " + HexUtils.toHex(command));

        ApduResponse apduResponse;

        if (readerSession == null) {
            throw new StatusWordException("No valid Seos session", StatusWord.FILE_NOT_FOUND);
        }

        try {
            ApduCommand apdu = ApduCommand.parse(command);
            ApduResult response;
            if (apdu.isSelectAid()) {
                byte[] aid = apdu.getData();

                // After a successful applet select the reply is replaced by
                // HceAidRange.successResponse(aid), so the caller gets an answer for the AID it
                // asked for. A non-success status from the applet is passed back as it came.
                if (HceAidRange.isInRange(aid)) {
                    response = transmit(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()));
                    if (response.status() == StatusWord.NO_ERROR) {
                        response = HceAidRange.successResponse(aid);
                    }
                } else {
                    log.warn("Select with invalid AID: {}, not in the Seos HCE AID range", HexUtils.toHex(aid));
                    return new ApduResponse(StatusWord.FILE_NOT_FOUND.toBytes(), StatusWord.FILE_NOT_FOUND);
                }
            } else {
                response = transmit(apdu);
            }

            String hexString = response.toHexString();
            log.debug("Response: {}", hexString);
            // The response bytes are rebuilt from the hex form of the result and keep its status
            // word.
            apduResponse = new ApduResponse(HexUtils.toBytes(hexString), response.status());
        } catch (RuntimeException ex) {
            // Any RuntimeException from parsing, transmitting or converting the reply is reported
            // as WRONG_LENGTH instead of propagating.
            log.error("Failed to process command: {}", HexUtils.toHex(command), ex);
            apduResponse = new ApduResponse(StatusWord.WRONG_LENGTH.toBytes(), StatusWord.WRONG_LENGTH);
        }

        return apduResponse;
    }

    public void closeSession() {
        if (readerSession != null) {
            log.debug("closeSeosSession()");
            readerSession.close();
            readerSession = null;
        }
    }

    /**
     * Does nothing while a session is held. Library and runtime failures are both wrapped with
     * status UNKNOWN, and the field stays null because the assignment never happens.
     */
    public void openSession() throws StatusWordException {
        try {
            if (readerSession == null) {
                log.debug("openSeosSession()");
                readerSession = mobileKeys.openReaderSession();
            }
        } catch (MobileKeysException ex) {
            throw new StatusWordException("Failed to open reader APDU session", ex, StatusWord.UNKNOWN);
        } catch (RuntimeException ex) {
            throw new StatusWordException("Runtime exception, failed to open reader APDU session", ex, StatusWord.UNKNOWN);
        }
    }

    /**
     * Mutable holder; the constructor and setData keep the caller's array reference as given.
     */
    public static class ApduResponse {
        private StatusWord status;
        private byte[] data;

        public ApduResponse(byte[] data, StatusWord sw) {
            this.data = data;
            status = sw;
        }

        public StatusWord getStatus() {
            return status;
        }

        public void setStatus(StatusWord status) {
            this.status = status;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }
    }
}
