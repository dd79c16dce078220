/*
 * Pairs a public error code with a message, a cause and an optional card status word, and every
 * constructor ends in the four-argument one. Internal codes are translated through getPublicCode,
 * and a null internal code gives a null public code.
 */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.seos.access.apdu.StatusWord;

/**
 * Thrown by, or handed to the callbacks of, the API; {@link #getErrorCode()} tells what failed.
 */
public class MobileKeysException extends Exception {
    private final MobileKeysApiErrorCode errorCode;

    public MobileKeysException(MobileKeysApiErrorCode errorCode) {
        this(errorCode, null);
    }

    public MobileKeysException(MobileKeysApiErrorCode errorCode, Throwable cause) {
        this(String.valueOf(errorCode), errorCode, cause, null);
    }

    public MobileKeysException(InternalErrorCode errorCode) {
        this(errorCode, null, null);
    }

    public MobileKeysException(InternalErrorCode errorCode, Throwable cause, StatusWord statusWord) {
        this(String.valueOf(errorCode), errorCode == null ? null : errorCode.getPublicCode(), cause, statusWord);
    }

    public MobileKeysException(String message, MobileKeysApiErrorCode errorCode, Throwable cause, StatusWord statusWord) {
        // The message is the code's String.valueOf, so a null code reads "null"; with a status
        // word it becomes, for example, "SDK_BUSY, status word: " followed by the word's hex text.
        super(statusWord == null ? message : message + ", status word: " + statusWord.toHexString(), cause);
        this.errorCode = errorCode;
    }

    public MobileKeysApiErrorCode getErrorCode() {
        return errorCode;
    }
}
