package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.PrivacyKeyset;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.List;

/**
 * The key API: endpoint setup and update with the key service, the keys on the credential, and
 * sessions with it. Asynchronous calls answer through their callback on the main thread.
 */
public interface MobileKeys {
    /** The library's own session with the credential, on the admin keyset. */
    SessionParameters ADMIN_SESSION_PARAMS = new SessionParameters.Builder()
            .setSelection(Select.selectEmptySeos())
            .setPrivacyKeyset(new PrivacyKeyset(SeosConstants.ADMIN_KEY_NUMBER, PrivacyKeyset.keyPair(SeosConstants.getAdminKeys())))
            .build();

    /**
     * Synchronous: a failure arrives as a thrown MobileKeysException, not through a callback.
     */
    void activateKey(MobileKey mobileKey) throws MobileKeysException;

    void deactivateKey(MobileKey mobileKey) throws MobileKeysException;

    void addListener(MobileKeysListener listener);

    void removeListener(MobileKeysListener listener);

    /**
     * The properties are varargs, so a call may pass none. ApplicationProperty has only the
     * PUSH_ID key.
     */
    void applicationStartup(MobileKeysCallback callback, ApplicationProperty... applicationProperties);

    void endpointSetup(MobileKeysCallback callback, String invitationCode, ApplicationProperty... applicationProperties);

    void endpointUpdate(MobileKeysCallback callback);

    String generateOtp(MobileKey mobileKey) throws MobileKeysException;

    long getOtpCounter(MobileKey mobileKey) throws MobileKeysException;

    EndpointInfo getEndpointInfo() throws MobileKeysException;

    boolean isEndpointSetupComplete() throws MobileKeysException;

    List<MobileKey> listMobileKeys() throws MobileKeysException;

    ReaderSession openReaderSession() throws MobileKeysException;

    Session openSeosAccessApiSession(SessionParameters sessionParameters) throws MobileKeysException;

    /**
     * Takes no callback and declares no exception, so its result never reaches the caller.
     */
    void scheduleReadback();
}
