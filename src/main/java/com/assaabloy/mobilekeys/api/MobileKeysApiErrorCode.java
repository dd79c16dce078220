package com.assaabloy.mobilekeys.api;

/**
 * The error codes that callers of the API see in a {@link MobileKeysException}.
 */
public enum MobileKeysApiErrorCode {
    /**
     * Public codes; InternalErrorCode values map onto these through getPublicCode.
     */
    INVALID_INVITATION_CODE,
    DEVICE_SETUP_FAILED,
    SERVER_UNREACHABLE,
    SDK_INCOMPATIBLE,
    DEVICE_NOT_ELIGIBLE,
    SDK_BUSY,
    ENDPOINT_NOT_SETUP,
    INTERNAL_ERROR
}
