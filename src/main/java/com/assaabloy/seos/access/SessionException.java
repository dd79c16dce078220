package com.assaabloy.seos.access;

import com.assaabloy.seos.access.util.SeosException;

/**
 * A session could not be opened: the selection or the keyset was refused.
 */
public class SessionException extends SeosException {
    /**
     * Also thrown when a command is executed on a closed session.
     */
    public SessionException(String message) {
        super(message);
    }
}
