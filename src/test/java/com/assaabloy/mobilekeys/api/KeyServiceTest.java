/*
 * Drives the library's server jobs (endpoint setup, application startup, endpoint update and
 * uninstall acknowledgement) through the MobileKeysApi singleton against a KeyServiceServer that
 * is started on port 443 before each test and stopped after it. Each asynchronous call is reduced
 * to a single string by outcome, which waits for the first callback. setUpEndpoint is the shared
 * precondition: the server issues a TEST invitation code, setup must complete with it, and the
 * server's record of the new endpoint is returned so tests can check what the device sent. The
 * last test skips the key server and runs the library's HTTP client against a plain ServerSocket
 * on loopback.
 */
package com.assaabloy.mobilekeys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.torleza.beacons.beacons.views.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.seos.access.domain.Oid;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import app.secure.Environment;
import app.secure.HttpClient;
import app.secure.SeosHttpClient;
import standin.KeyServiceServer;

/** The library's server jobs against the key service stand-in, through the API the application initialized. */
@RunWith(RobolectricTestRunner.class)
public class KeyServiceTest {
    /**
     * The key that the update test issues and revokes; listMobileKeys reports it through its
     * value().
     */
    private static final Oid KEY = new Oid("1.3.6.1.4.1.59999.1.21");

    private KeyServiceServer keyService;
    private MobileKeys mobileKeys;

    @Before
    public void setUp() throws Exception {
        keyService = new KeyServiceServer();
        keyService.start(KeyServiceServer.ADDRESS, 443);
        // The singleton is not initialized here; the tests rely on it having been initialized
        // already.
        mobileKeys = MobileKeysApi.getInstance().getMobileKeys();
    }

    @After
    public void tearDown() {
        keyService.stop();
    }

    /** Runs an asynchronous call; its outcome: "completed" or the error code. */
    private static String outcome(Consumer<MobileKeysCallback> call) throws InterruptedException {
        // Filled from the callback thread; await polls until an entry appears, and only the first
        // entry is returned.
        List<String> outcomes = new ArrayList<>();
        call.accept(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                outcomes.add("completed");
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                // String.valueOf turns the code into its enum name, so tests compare text such as
                // "INVALID_INVITATION_CODE".
                outcomes.add(String.valueOf(e.getErrorCode()));
            }
        });
        await(() -> !outcomes.isEmpty());
        return outcomes.get(0);
    }

    private KeyServiceServer.Endpoint setUpEndpoint() throws Exception {
        // endpointFor(code) only finds an endpoint once the setup with that code has reached the
        // server.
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
        // getEndpointId returns text, so the server's numeric id is converted before comparing.
        assertEquals(String.valueOf(endpoint.id()), info.getEndpointId());
        assertTrue(mobileKeys.isEndpointSetupComplete());
    }

    @Test
    public void unknownCodeFailsWithInvalidInvitationCode() throws Exception {
        // The server never issued this code, so setup fails and the credential stays
        // unpersonalized.
        assertEquals("INVALID_INVITATION_CODE", outcome(callback -> mobileKeys.endpointSetup(callback, "2AAA-BBBB-CCCC-DDDD")));
        assertFalse(mobileKeys.getEndpointInfo().isPersonalized());
    }

    @Test
    public void startupSendsTheDevicePropertiesOnce() throws Exception {
        // Robolectric is made to report an NFC feature, existing hardware and an enabled adapter,
        // so the properties sent carry NFC_CAPABILITY "true".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        KeyServiceServer.Endpoint endpoint = setUpEndpoint();
        assertEquals("completed", outcome(callback -> mobileKeys.applicationStartup(callback)));
        // The second startup also completes, yet the server holds only one set of properties
        // afterwards.
        assertEquals("completed", outcome(callback -> mobileKeys.applicationStartup(callback)));
        assertEquals(1, endpoint.getProperties().size());
        assertEquals(String.valueOf(endpoint.id()), endpoint.getProperties().get(0).get("ENDPOINT_ID"));
        assertEquals("true", endpoint.getProperties().get(0).get("NFC_CAPABILITY"));
    }

    @Test
    public void updateIssuesAndRevokesKeysAndReadsThemBack() throws Exception {
        KeyServiceServer.Endpoint endpoint = setUpEndpoint();
        // The key exists only on the server until endpointUpdate fetches it.
        keyService.issueKey(endpoint, KEY, "Front door");
        assertEquals("completed", outcome(callback -> mobileKeys.endpointUpdate(callback)));
        assertEquals(Collections.singletonList(KEY.value()), keyIds());
        // Readbacks reach the server asynchronously, so this waits for two; the second is the
        // key's OID, a space, sixteen zero digits and 9000.
        await(() -> endpoint.getReadbacks().size() == 2);
        assertEquals(KEY.value() + " 0000000000000000" + "9000", endpoint.getReadbacks().get(1));

        keyService.revokeKey(endpoint, KEY);
        assertEquals("completed", outcome(callback -> mobileKeys.endpointUpdate(callback)));
        assertEquals(Collections.emptyList(), keyIds());
        // By now two updates have run, and the server holds two acknowledgements.
        assertEquals(2, endpoint.getAcknowledged().size());
    }

    @Test
    public void asynchronousUninstallIsAcknowledged() throws Exception {
        KeyServiceServer.Endpoint endpoint = setUpEndpoint();
        // getUrl is followed directly by "v1/…", so it must end with a slash; the command id
        // UNINSTALL-1 is what the server is expected to record.
        String url = Environment.TEST.getUrl() + "v1/endpoint/" + endpoint.id() + "/command/UNINSTALL-1?accessToken=" + endpoint.accessToken();
        AsynchronousUninstallHelper.acknowledgeUninstall(new AsynchronousUninstallParameters(url, "{\"commandStatus\":\"OK\"}"));
        assertEquals(Collections.singletonList("UNINSTALL-1"), endpoint.getUninstallAcknowledgements());
    }

    /**
     * The library's HTTP client against a server on loopback that answers each connection in turn:
     * a renewed cookie replaces the old one, and a successful answer whose body breaks off fails.
     */
    @Test
    public void httpClientSendsTheRenewedCookieAndFailsOnABrokenBody() throws Exception {
        // One answer per connection, in order: the first two set session=1 and then session=2, the
        // third sets no cookie, and the fourth announces a chunk of 0x64, which is 100 bytes, but
        // sends only 12 before the socket closes.
        String[] answers = {
                "HTTP/1.1 200 OK\r\nSet-Cookie: session=1; Path=/\r\nContent-Length: 0\r\n\r\n",
                "HTTP/1.1 200 OK\r\nSet-Cookie: session=2; Path=/\r\nContent-Length: 0\r\n\r\n",
                "HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n",
                "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\n{\"commandId\""};
        List<String> cookies = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port; binding to loopback keeps the server local.
        try (ServerSocket server = new ServerSocket(0, 4, InetAddress.getLoopbackAddress())) {
            Thread serving = new Thread(() -> {
                for (String answer : answers) {
                    // Each connection serves one request: header lines are read up to the blank
                    // line, Cookie values are recorded, the answer is written and the socket is
                    // closed. Any exception ends the serving thread.
                    try (Socket socket = server.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                        for (String line; (line = request.readLine()) != null && !line.isEmpty(); ) {
                            if (line.startsWith("Cookie:")) {
                                // Seven characters is the length of "Cookie:".
                                cookies.add(line.substring(7).trim());
                            }
                        }
                        socket.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            serving.start();
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getLocalPort() + "/";
            SeosHttpClient client = new SeosHttpClient();
            client.request(url, HttpClient.HttpMethod.GET);
            client.request(url, HttpClient.HttpMethod.GET);
            // Drops the cookies recorded for the first two requests, so the list then holds only
            // what the third request sent.
            cookies.clear();
            client.request(url, HttpClient.HttpMethod.GET);
            assertEquals(Collections.singletonList("session=2"), cookies);
            try {
                // The fourth body breaks off inside its chunk, so this request is expected to
                // throw.
                client.request(url, HttpClient.HttpMethod.GET);
                fail("a body that breaks off is no answer");
            } catch (Exception expected) {
                // the request fails as the server connection does
            }
            // The join is bounded at 10 seconds, so a stuck server thread cannot hang the test
            // before the socket is closed.
            serving.join(10_000);
        }
    }
}
