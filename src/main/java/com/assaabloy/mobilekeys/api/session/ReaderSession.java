package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

/**
 * Passes a reader's APDUs to the credential.
 */
public interface ReaderSession {
    /**
     * One reader command in, the credential's answer out.
     */
    ApduResult process(ApduCommand command);

    boolean isSessionOpen();

    void close();
}
