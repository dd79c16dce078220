/*
 * Builds credential sessions over one SecureElementConnection. establishSession runs reSelect,
 * which selects the applet by AID, may then select an ADF, parses the selection result and, given
 * a keyset with keys, runs mutual authentication to get session crypto. execute sends each command
 * in plain when there is no crypto. With crypto it wraps the command in secure messaging, then
 * verifies and decrypts the response.
 */
package com.assaabloy.seos.access;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.auth.PrivacyKeyset;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.MutualAuthentication;
import com.assaabloy.seos.access.domain.SelectionResult;
import com.assaabloy.seos.access.internal.crypto.SecureData;
import com.assaabloy.seos.access.internal.crypto.SecureDataTag;
import com.assaabloy.seos.access.internal.crypto.SessionCrypto;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;

/**
 * Opens credential sessions over a secure element connection: the selection, the keyset's
 * mutual authentication, then each command in plain or under secure messaging.
 */
public class SeosConnection {
    private final SecureElementConnection connection;

    public SeosConnection(SecureElementConnection connection) {
        this.connection = connection;
    }

    /**
     * Any exception from reSelect, such as a refused selection, passes through here, so no
     * half-open session is returned.
     */
    public Session establishSession(SessionParameters parameters) throws IOException {
        EstablishedSession session = new EstablishedSession();
        session.reSelect(parameters);
        return session;
    }

    private final class EstablishedSession implements Session {
        private SelectionResult selectionResult;
        private SessionCrypto crypto;
        private boolean open;

        @Override
        public void reSelect(SessionParameters parameters) {
            // State is reset before any APDU is sent, so if a later step throws, the session stays
            // closed and holds no old crypto.
            open = false;
            crypto = null;
            ApduResult selected = connection.send(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()));
            // The ADF select runs only if the applet select succeeded; otherwise the applet's
            // failing status reaches the check below.
            if (parameters.selection().adf() != null && selected.isValidStatus()) {
                selected = connection.send(ApduCommand.of(SeosConstants.CLA_PLAIN, SeosConstants.INS_SELECT_ADF, (byte) 0, (byte) 0,
                        Commands.oidObject(parameters.selection().adf())));
            }
            if (!selected.isValidStatus()) {
                throw new SessionException("Selection refused: " + selected.status());
            }
            // The selection data comes from the last select sent: the ADF's when one was selected,
            // otherwise the applet's.
            selectionResult = SelectionResult.parse(selected.getData());
            PrivacyKeyset keyset = parameters.privacyKeyset();
            // Without a keyset or its keys, crypto stays null and every command goes out in plain.
            if (keyset != null && keyset.keys() != null) {
                crypto = MutualAuthentication.authenticate(connection::send, keyset.keyNumber(), keyset.keys(), selectionResult);
            }
            open = true;
        }

        @Override
        public <T> CommandResult<T> execute(Command<T> command) {
            if (!open) {
                throw new SessionException("Session is closed");
            }
            // Whether authentication took place picks the class byte: plain without crypto,
            // secured with it.
            byte[] header = command.header(crypto == null ? SeosConstants.CLA_PLAIN : SeosConstants.CLA_SECURED);
            if (crypto == null) {
                ApduResult result = connection.send(ApduCommand.of(header[0], header[1], header[2], header[3], command.data()));
                // The data is parsed only on a valid status; otherwise the result holds the status
                // and null data.
                return new CommandResult<>(result.status(), result.isValidStatus() ? command.parse(result.getData()) : null);
            }
            SecureData secured = crypto.createSecureData(ApduCommand.parse(header), command.data(), null);
            ApduResult result = connection.send(ApduCommand.of(header[0], header[1], header[2], header[3], secured.toByteArray()));
            SecureData answer = SecureData.parseFromBytes(result.getData());
            // The response is checked against its status before anything is decrypted; if there is
            // no cryptogram tag, the plaintext is empty.
            crypto.verifyResponse(answer, result.status());
            SecureDataTag cryptogram = answer.getDataTag(SecureData.Tags.CRYPTOGRAM);
            byte[] plain = cryptogram == null ? new byte[0] : crypto.decrypt(cryptogram.getData());
            return new CommandResult<>(result.status(), result.isValidStatus() ? command.parse(plain) : null);
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public void close() {
            open = false;
            crypto = null;
        }

        @Override
        public SelectionResult selectionResult() {
            return selectionResult;
        }
    }
}
