/*
 * Contract for talking to a secure element that holds the credential applet: select by AID, send
 * APDUs, open and close, notify registered listeners of changes, and uninstall.
 */
package com.assaabloy.mobilekeys.api.secureelement;

import com.assaabloy.mobilekeys.api.SecureElementType;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.io.IOException;

/**
 * A connection to the secure element that holds the credential applet.
 */
public interface SecureElementConnection {
    /**
     * OK when the uninstall finished, ASYNCHRONOUS when it finishes later and the passed
     * parameters say what to send then, FAILED otherwise.
     */
    enum UninstallResult {
        OK,
        ASYNCHRONOUS,
        FAILED
    }

    boolean hasSession();

    SecureElementType getSecureElementType();

    String getName();

    String getSsdDiversificationData();

    void open();

    boolean requiresSelectAid();

    ApduResult select(byte[] aid) throws IOException;

    ApduResult select(byte[] aid, boolean firstOccurrence) throws IOException;

    ApduResult send(ApduCommand apdu);

    void close();

    void registerListener(SecureElementListener listener);

    void unRegisterListener(SecureElementListener listener);

    boolean isConnectionOpen();

    String getIssuerId();

    UninstallResult uninstall(AsynchronousUninstallParameters params);
}
