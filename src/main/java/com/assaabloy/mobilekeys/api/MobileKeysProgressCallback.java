package com.assaabloy.mobilekeys.api;

/**
 * A callback that also hears the steps of a running call.
 */
public interface MobileKeysProgressCallback extends MobileKeysCallback {
    /**
     * Pass this wherever a MobileKeysCallback is taken to also receive progress events.
     */
    void handleMobileKeysTransactionProgress(ProgressEvent event);
}
