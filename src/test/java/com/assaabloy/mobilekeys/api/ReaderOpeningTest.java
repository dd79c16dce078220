package com.assaabloy.mobilekeys.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.assaabloy.mobilekeys.api.hce.HceConnectionCallback;
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent;
import com.assaabloy.mobilekeys.api.hce.HceConnectionListener;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.hce.NfcReader;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.secure.CredentialScripts;
import app.secure.Environment;
import app.secure.HceAidRange;

/** Doors opened through the library as the application initializes it: NFC readers and BLE readers. */
@RunWith(RobolectricTestRunner.class)
public class ReaderOpeningTest {
    private static final Oid DOOR_KEY = new Oid("1.3.6.1.4.1.59999.1.9");

    private MobileKeys mobileKeys;

    /** Personalises the credential with the door's key, as the key service's scripts do. */
    private void personalize() throws MobileKeysException {
        List<String> script = new ArrayList<>(CredentialScripts.personalize(77, Environment.TEST.getCode()));
        script.addAll(CredentialScripts.issueKey(DOOR_KEY, new Metadata("ext", "Door", "SEOS", "Building", "1",
                null, null, null, null), CredentialScripts.otpKey(DOOR_KEY)));
        ReaderSession session = mobileKeys.openReaderSession();
        try {
            for (String apdu : script) {
                assertTrue(session.process(ApduCommand.parseHexString(apdu)).isValidStatus());
            }
        } finally {
            session.close();
        }
    }

    @Before
    public void setUp() {
        mobileKeys = MobileKeysApi.getInstance().getMobileKeys();
    }

    @Test
    public void nfcReaderIsAnsweredFromTheCredentialAndTheAppHearsIt() throws MobileKeysException {
        personalize();
        List<String> events = new ArrayList<>();
        HceConnectionCallback callback = new HceConnectionCallback(RuntimeEnvironment.getApplication());
        callback.registerReceiver(new HceConnectionListener() {
            @Override
            public void onHceSessionOpened() {
                events.add("opened");
            }

            @Override
            public void onHceSessionClosed(int reason) {
                events.add("closed");
            }

            @Override
            public void onHceSessionInfo(HceConnectionEvent.HceConnectionInfoType infoType) {
                events.add(infoType.name());
            }
        });
        NfcReader reader = new NfcReader(Robolectric.buildService(HceService.class).create().get());

        assertTrue(reader.tap(DOOR_KEY));
        byte[] aid = com.assaabloy.seos.access.util.SeosConstants.getSeosAppletAid();
        assertArrayEquals(HceAidRange.successResponse(aid).toBytes(), reader.getAnswers().get(0).toBytes());
        assertFalse(reader.tap(new Oid("1.3.6.1.4.1.59999.1.10")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("opened", "closed", "opened", "NOT_FOUND", "closed"), events);
        callback.unregisterReceiver();
    }
}
