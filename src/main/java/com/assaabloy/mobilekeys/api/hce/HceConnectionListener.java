package com.assaabloy.mobilekeys.api.hce;

/**
 * Hears the NFC readers' sessions with the credential, on the main thread.
 */
public interface HceConnectionListener {
    void onHceSessionOpened();

    /**
     * The reason is HostApduService's deactivation reason, passed on unchanged.
     */
    void onHceSessionClosed(int reason);

    void onHceSessionInfo(HceConnectionEvent.HceConnectionInfoType infoType);
}
