package com.assaabloy.mobilekeys.api.internal;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;

/**
 * The library's own error codes; each one reaches the caller as its public code.
 */
public enum InternalErrorCode {
    API_SESSION_CLOSED(MobileKeysApiErrorCode.INTERNAL_ERROR),
    DATA_STORAGE_DECRYPTION_FAILED(MobileKeysApiErrorCode.INTERNAL_ERROR),
    DATA_STORAGE_ENCRYPTION_FAILED(MobileKeysApiErrorCode.INTERNAL_ERROR),
    ENDPOINT_NOT_SETUP(MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP),
    INTERNAL_ERROR(MobileKeysApiErrorCode.INTERNAL_ERROR),
    SDK_BUSY(MobileKeysApiErrorCode.SDK_BUSY),
    /**
     * A secure element failure reaches the caller as DEVICE_SETUP_FAILED.
     */
    SECURE_ELEMENT_ERROR(MobileKeysApiErrorCode.DEVICE_SETUP_FAILED),
    SERVER_COMMUNICATION_FAILED(MobileKeysApiErrorCode.SERVER_UNREACHABLE),
    UNKNOWN_ERROR(MobileKeysApiErrorCode.INTERNAL_ERROR),
    UNKNOWN_INVITATION_CODE(MobileKeysApiErrorCode.INVALID_INVITATION_CODE);

    /**
     * Several internal codes share INTERNAL_ERROR, so the public code cannot tell them apart.
     */
    private final MobileKeysApiErrorCode publicCode;

    InternalErrorCode(MobileKeysApiErrorCode publicCode) {
        this.publicCode = publicCode;
    }

    public MobileKeysApiErrorCode getPublicCode() {
        return publicCode;
    }

    /**
     * The code for a failed HTTP reply: a server error means the service could not serve the
     * request, anything else is a request the library got wrong.
     */
    public static InternalErrorCode fromStatusCode(int statusCode) {
        // 500 and above reaches the caller as SERVER_UNREACHABLE; a 404 or 401 becomes
        // INTERNAL_ERROR.
        return statusCode >= 500 ? SERVER_COMMUNICATION_FAILED : INTERNAL_ERROR;
    }
}
