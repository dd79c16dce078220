package com.assaabloy.seos.access.util;

/**
 * A failure of the credential protocol: a bad answer, a bad MAC, a malformed object.
 */
public class SeosException extends RuntimeException {
    /**
     * Unchecked, so callers up the protocol stack need not declare it.
     */
    public SeosException(String message) {
        super(message);
    }

    public SeosException(String message, Throwable cause) {
        super(message, cause);
    }
}
