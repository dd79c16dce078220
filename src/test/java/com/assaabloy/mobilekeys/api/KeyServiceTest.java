package com.assaabloy.mobilekeys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torleza.beacons.beacons.views.TestSupport.await;


import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.seos.access.domain.Oid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.secure.Environment;
import standin.KeyServiceServer;

/** The library's server jobs against the key service stand-in, through the API the application initialized. */
@RunWith(RobolectricTestRunner.class)
public class KeyServiceTest {
    private static final Oid KEY = new Oid("1.3.6.1.4.1.59999.1.21");

    private KeyServiceServer keyService;
    private MobileKeys mobileKeys;

    @Before
    public void setUp() throws Exception {
        keyService = new KeyServiceServer();
        keyService.start(KeyServiceServer.ADDRESS, 443);
        mobileKeys = MobileKeysApi.getInstance().getMobileKeys();
    }

    @After
    public void tearDown() {
        keyService.stop();
    }

    /** Runs an asynchronous call; its outcome: "completed" or the error code. */
    private static String outcome(Consumer<MobileKeysCallback> call) throws InterruptedException {
        List<String> outcomes = new ArrayList<>();
        call.accept(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                outcomes.add("completed");
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                outcomes.add(String.valueOf(e.getErrorCode()));
            }
        });
        await(() -> !outcomes.isEmpty());
        return outcomes.get(0);
    }

    private KeyServiceServer.Endpoint setUpEndpoint() throws Exception {
        String code = keyService.issueInvitationCode(Environment.TEST);
        assertEquals("completed", outcome(callback -> mobileKeys.endpointSetup(callback, code)));
        return keyService.endpointFor(code);
    }

    private List<String> keyIds() throws MobileKeysException {
        List<String> ids = new ArrayList<>();
        for (MobileKey key : mobileKeys.listMobileKeys()) {
            ids.add(key.getIdentifier().value());
        }
        return ids;
    }

    @Test
    public void setupWithAnIssuedCodePersonalizesTheCredential() throws Exception {
        KeyServiceServer.Endpoint endpoint = setUpEndpoint();
        EndpointInfo info = mobileKeys.getEndpointInfo();
        assertTrue(info.isPersonalized());
        assertEquals(String.valueOf(endpoint.id()), info.getEndpointId());
        assertTrue(mobileKeys.isEndpointSetupComplete());
    }

    @Test
    public void unknownCodeFailsWithInvalidInvitationCode() throws Exception {
        assertEquals("INVALID_INVITATION_CODE", outcome(callback -> mobileKeys.endpointSetup(callback, "2AAA-BBBB-CCCC-DDDD")));
        assertFalse(mobileKeys.getEndpointInfo().isPersonalized());
    }

    @Test
    public void startupSendsTheDevicePropertiesOnce() throws Exception {
        KeyServiceServer.Endpoint endpoint = setUpEndpoint();
        assertEquals("completed", outcome(callback -> mobileKeys.applicationStartup(callback)));
        assertEquals("completed", outcome(callback -> mobileKeys.applicationStartup(callback)));
        assertEquals(1, endpoint.getProperties().size());
        assertEquals(String.valueOf(endpoint.id()), endpoint.getProperties().get(0).get("ENDPOINT_ID"));
    }

    @Test
    public void updateIssuesAndRevokesKeysAndReadsThemBack() throws Exception {
        KeyServiceServer.Endpoint endpoint = setUpEndpoint();
        keyService.issueKey(endpoint, KEY, "Front door");
        assertEquals("completed", outcome(callback -> mobileKeys.endpointUpdate(callback)));
        assertEquals(Collections.singletonList(KEY.value()), keyIds());
        await(() -> endpoint.getReadbacks().size() == 2);
        assertEquals(KEY.value() + " 0000000000000000" + "9000", endpoint.getReadbacks().get(1));

        keyService.revokeKey(endpoint, KEY);
        assertEquals("completed", outcome(callback -> mobileKeys.endpointUpdate(callback)));
        assertEquals(Collections.emptyList(), keyIds());
        assertEquals(2, endpoint.getAcknowledged().size());
    }

    @Test
    public void asynchronousUninstallIsAcknowledged() throws Exception {
        KeyServiceServer.Endpoint endpoint = setUpEndpoint();
        String url = Environment.TEST.getUrl() + "v1/endpoint/" + endpoint.id() + "/command/UNINSTALL-1?accessToken=" + endpoint.accessToken();
        AsynchronousUninstallHelper.acknowledgeUninstall(new AsynchronousUninstallParameters(url, "{\"commandStatus\":\"OK\"}"));
        assertEquals(Collections.singletonList("UNINSTALL-1"), endpoint.getUninstallAcknowledgements());
    }
}
