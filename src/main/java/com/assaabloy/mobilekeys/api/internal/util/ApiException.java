/*
 * Unchecked exception that pairs an InternalErrorCode with an optional cause and secure element
 * status word; every constructor funnels into the four-argument one.
 */
package com.assaabloy.mobilekeys.api.internal.util;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * The library's unchecked error, carrying its internal code and, from the secure element, the
 * status word.
 */
public class ApiException extends RuntimeException {
    private final InternalErrorCode errorCode;
    private final StatusWord errorStatus;

    /**
     * With no message given, the code's name becomes the message, so ApiException(SDK_BUSY) reads
     * "SDK_BUSY", and a null code gives "null".
     */
    public ApiException(InternalErrorCode errorCode) {
        this(errorCode, null, null, String.valueOf(errorCode));
    }

    public ApiException(InternalErrorCode errorCode, Throwable cause) {
        this(errorCode, cause, null, String.valueOf(errorCode));
    }

    public ApiException(InternalErrorCode errorCode, String message) {
        this(errorCode, null, null, message);
    }

    public ApiException(InternalErrorCode errorCode, Throwable cause, String message) {
        this(errorCode, cause, null, message);
    }

    /**
     * Only this constructor sets a status word; the others pass null, so getErrorStatus is null
     * unless a caller supplied one here.
     */
    public ApiException(InternalErrorCode errorCode, Throwable cause, StatusWord errorStatus, String message) {
        super(message, cause);
        this.errorCode = errorCode;
        this.errorStatus = errorStatus;
    }

    public InternalErrorCode getErrorCode() {
        return errorCode;
    }

    public StatusWord getErrorStatus() {
        return errorStatus;
    }
}
