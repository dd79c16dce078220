package com.assaabloy.mobilekeys.api;

/**
 * Hears how an asynchronous API call ended; called on the main thread.
 */
public interface MobileKeysCallback {
    void handleMobileKeysTransactionCompleted();

    /**
     * The exception's getErrorCode tells which kind of failure ended the call.
     */
    void handleMobileKeysTransactionFailed(MobileKeysException e);
}
