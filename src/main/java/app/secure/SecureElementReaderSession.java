/*
 * Implements a reader session over a SecureElementConnection. The constructor selects the given
 * applet right away, process forwards APDU commands and turns any send failure into a status-only
 * result, and close shuts the connection once. The session counts as open only while both its own
 * flag and the connection report open.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureElementReaderSession implements ReaderSession {

    private static final Logger log = LoggerFactory.getLogger(SecureElementReaderSession.class);

    private final SecureElementConnection connection;

    private boolean open;

    public SecureElementReaderSession(final SecureElementConnection connection,
                                      final byte[] appletId,
                                      final boolean firstWins) throws IOException {
        this.connection = connection;
        // If select throws IOException, the constructor fails and no session exists, so open is
        // set only after a successful select.
        this.connection.select(appletId, firstWins);

        this.open = true;
    }

    private void checkOpen() {
        if (!isSessionOpen()) {
            log.warn("Verify session inactive: Secure element session is not open, throwing API exception");
            throw new IllegalStateException("Session is closed!");
        }
    }

    @Override
    public void close() {
        if (open) {
            if (connection.isConnectionOpen()) {
                connection.close();
            }
            open = false;
        }
    }

    @Override
    public boolean isSessionOpen() {
        return open && connection.isConnectionOpen();
    }

    @Override
    public ApduResult process(final ApduCommand cmd) {
        checkOpen();

        ApduResult response = null;
        try {
            response = connection.send(cmd);
        } catch (Exception e) {
            log.warn("Failed to process APDU command", e);

            // Callers see a send failure as an UNKNOWN status word rather than an exception; only
            // a closed session makes process throw.
            response = new ApduResult(StatusWord.UNKNOWN.toBytes());
        }
        return response;
    }

}
