/*
 * Each test gets a fresh in-memory secure element and a MobileKeys built on it with an empty
 * endpoint store and a null task queue. personalizeWithKey writes a personalization and one issued
 * key through a raw reader session, and the tests then read endpoint info, keys and OTP counters
 * back through MobileKeys. Other tests check how refused commands, answers with a changed MAC and
 * a failed select reach the caller. The last ones check ZeroBlockProvider, CryptoUtils.validateMac
 * and CardCommand parsing on their own.
 */
package app.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.soft.SoftInMemoryFactory;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.internal.crypto.CryptoUtils;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** MobileKeysImpl on the in-memory secure element, as MobileKeysFactoryImpl joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureElementTest {
    /**
     * The key issued by personalizeWithKey; tests list it, select it and compare its identifier.
     */
    private static final Oid KEY_OID = new Oid("1.3.6.1.4.1.59999.1.7");

    private SecureElementConnection connection;
    private MobileKeys mobileKeys;

    /**
     * An empty endpoint store: false for boolean methods, 0 for long ones, null for the rest.
     */
    private static EndpointStore store() {
        return (EndpointStore) Proxy.newProxyInstance(EndpointStore.class.getClassLoader(),
                new Class<?>[]{EndpointStore.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == long.class ? 0L : null;
                });
    }

    @Before
    public void setUp() {
        // A new element per test, so personalization in one test never shows in another.
        connection = SoftInMemoryFactory.createSecureElement().getConnection();
        // The task queue is null; these tests use only calls that return their result directly.
        mobileKeys = new MobileKeysFactoryImpl(new ApiConfiguration.Builder().setApplicationId("app").build(),
                connection, store(), null, new TaskFactory()).getMobileKeys();
    }

    /** Sends a script to the credential as the key service's setup does: one reader session. */
    private void run(List<String> script) {
        // The session goes straight to the Seos applet on the connection, without MobileKeys.
        ReaderSession session = new SeosSecureElementAccess(connection).openReaderSession(SeosConstants.getSeosAppletAid(), false);
        try {
            for (String apdu : script) {
                // Every APDU in the script must return a valid status, so a failing step stops the
                // test there.
                assertTrue(session.process(ApduCommand.parseHexString(apdu)).isValidStatus());
            }
        } finally {
            // Closed in finally so the connection is free again for MobileKeys even when an
            // assertion fails.
            session.close();
        }
    }

    private void personalizeWithKey() {
        // Endpoint id 4711 in the TEST environment; the tests expect "4711" and Environment.TEST's
        // URL back.
        List<String> script = new ArrayList<>(CredentialScripts.personalize(4711, Environment.TEST.getCode()));
        // Label "Front door" and begin time 1_700_000_000_000 ms are what the key-listing test
        // checks.
        script.addAll(CredentialScripts.issueKey(KEY_OID, new Metadata("ext-1", "Front door", "SEOS", "Building", "12345",
                1_700_000_000_000L, null, "https://config.example/", null), CredentialScripts.otpKey(KEY_OID)));
        run(script);
    }

    @Test
    public void blankCredentialIsNotPersonalized() throws MobileKeysException {
        // On a blank element nothing is personalized and setup is not complete, though the file
        // system size is still reported.
        EndpointInfo info = mobileKeys.getEndpointInfo();
        assertFalse(info.isPersonalized());
        assertFalse(mobileKeys.isEndpointSetupComplete());
        assertEquals("8000", info.getAllocatedFileSystemSize());
    }

    @Test
    public void personalizedCredentialCarriesEndpointAndKeys() throws MobileKeysException {
        personalizeWithKey();
        EndpointInfo info = mobileKeys.getEndpointInfo();
        assertTrue(info.isPersonalized());
        // The int 4711 passed to personalize comes back as the string "4711".
        assertEquals("4711", info.getEndpointId());
        assertEquals(Environment.TEST.getUrl(), info.getDirectDownloadURL());
        List<MobileKey> keys = mobileKeys.listMobileKeys();
        // One issued key gives exactly one listed key, with the OID, label and begin date it was
        // issued with.
        assertEquals(1, keys.size());
        assertEquals(KEY_OID.value(), keys.get(0).getIdentifier().value());
        assertEquals("Front door", keys.get(0).getLabel());
        assertEquals(1_700_000_000_000L, keys.get(0).getBeginDate().getTimeInMillis());
    }

    @Test
    public void otpCounterStepsAndDisabledKeyGivesNone() throws MobileKeysException {
        personalizeWithKey();
        MobileKey key = mobileKeys.listMobileKeys().get(0);
        // The counter starts at 0 and each successful OTP adds one: 0, then 1 here, then 2 after
        // the last OTP below.
        assertEquals(0, mobileKeys.getOtpCounter(key));
        String first = mobileKeys.generateOtp(key);
        assertEquals(6, first.length());
        assertEquals(1, mobileKeys.getOtpCounter(key));
        mobileKeys.deactivateKey(key);
        try {
            // A deactivated key must throw; this failed attempt does not count, since the counter
            // is 2 and not 3 at the end.
            mobileKeys.generateOtp(key);
            fail("a disabled key gives no OTP");
        } catch (MobileKeysException expected) {
            // the key's ADF can't be selected
        }
        mobileKeys.activateKey(key);
        // After reactivation the OTP is made at a different counter value, so it must differ from
        // the first.
        assertFalse(first.equals(mobileKeys.generateOtp(key)));
        assertEquals(2, mobileKeys.getOtpCounter(key));
    }

    @Test
    public void readerSessionAnswersSelectAndCommands() throws MobileKeysException {
        personalizeWithKey();
        ReaderSession reader = mobileKeys.openReaderSession();
        try {
            // Selecting the key's ADF by its OID needs no authentication.
            ApduResult selected = reader.process(ApduCommand.of(SeosConstants.CLA_PLAIN, SeosConstants.INS_SELECT_ADF,
                    (byte) 0, (byte) 0, Commands.oidObject(KEY_OID)));
            assertTrue(selected.isValidStatus());
            ApduResult unauthenticated = reader.process(ApduCommand.of(SeosConstants.CLA_PLAIN, SeosConstants.INS_LIST_ADF,
                    (byte) 1, (byte) 0, new byte[0]));
            // Listing ADFs without authentication is refused with 0x6982, ISO7816's
            // SW_SECURITY_STATUS_NOT_SATISFIED.
            assertEquals(0x6982, unauthenticated.status().value());
        } finally {
            reader.close();
        }
    }

    @Test
    public void rejectedCommandsFailAsTheirCallersExpect() throws MobileKeysException {
        personalizeWithKey();
        // A session with the Genesis privacy keyset, under which listing ADFs is refused.
        Session genesis = mobileKeys.openSeosAccessApiSession(new SessionParameters.Builder()
                .setPrivacyKeyset(new GenesisPrivacyKeyset()).build());
        try {
            CommandResult<?> refused = genesis.execute(Commands.listAdf(true, false));
            assertEquals(CommandResult.Status.FAILED, refused.status());
            assertEquals(0x6982, refused.statusWord().value());
            // checkResult must turn a FAILED result into a SecureElementException; reaching the
            // next line fails the test.
            CommandResultChecker.checkResult(refused, "List keys");
            fail("a refused command throws");
        } catch (SecureElementException expected) {
            // the status word is carried on
        } finally {
            genesis.close();
        }

        SecureElementConnection real = connection;
        // Passes every call to the real connection but changes answers to secured-class commands.
        SecureElementConnection tampering = (SecureElementConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SecureElementConnection.class}, (proxy, method, args) -> {
                    Object result = method.invoke(real, args);
                    if (method.getName().equals("send") && ((ApduCommand) args[0]).toBytes()[0] == SeosConstants.CLA_SECURED) {
                        byte[] answer = ((ApduResult) result).toBytes();
                        // Flips the lowest bit of the last byte before the two status bytes, so
                        // the answer no longer matches its MAC.
                        answer[answer.length - 3] ^= 1;
                        result = new ApduResult(answer);
                    }
                    return result;
                });
        MobileKeys tampered = new MobileKeysFactoryImpl(new ApiConfiguration.Builder().setApplicationId("app").build(),
                tampering, store(), null, new TaskFactory()).getMobileKeys();
        try {
            tampered.listMobileKeys();
            fail("an answer with a bad MAC is refused");
        } catch (MobileKeysException e) {
            // The bad MAC surfaces from listMobileKeys as DEVICE_SETUP_FAILED.
            assertEquals(MobileKeysApiErrorCode.DEVICE_SETUP_FAILED, e.getErrorCode());
        }
    }

    @Test
    public void aReaderSessionThatCannotSelectLeavesTheConnectionFree() {
        SecureElementConnection real = connection;
        // select always throws IOException; all other calls go to the real connection.
        SecureElementConnection failing = (SecureElementConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SecureElementConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("select")) {
                        throw new IOException("no answer");
                    }
                    return method.invoke(real, args);
                });
        try {
            new SeosSecureElementAccess(failing).openReaderSession(SeosConstants.getSeosAppletAid(), false);
            fail("a session that can't select is not opened");
        } catch (SeosSessionException expected) {
            // the caller hears of it
        }
        // After the failed open, the real connection must not be left open.
        assertFalse(real.isConnectionOpen());
    }

    @Test
    public void pagesAreNotKeptUnderAKnownKey() {
        assertFalse(Arrays.equals(new byte[16], new ZeroBlockProvider().getKey()));
    }

    @Test
    public void aWrongMacIsRefusedWithoutShowingTheRightOne() {
        try {
            // The exception message must not include the hex form of the first argument.
            CryptoUtils.validateMac(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, new byte[8]);
            fail("a wrong MAC is refused");
        } catch (SeosException e) {
            assertFalse(e.getMessage().contains("0102030405060708"));
        }
    }

    @Test
    public void commandsWithoutDataOrWithALongLeAreReadAsSent() {
        // A 4-byte header with no Lc gives empty data.
        assertEquals(0, new CardCommand(new byte[]{0, (byte) 0xA4, 4, 0}).getData().length);
        // With five bytes the fifth is read as Le (0x80 = 128), not as Lc, so the data stays
        // empty.
        CardCommand withLe = new CardCommand(new byte[]{0, (byte) 0xCA, 0, 0, (byte) 0x80});
        assertEquals(0, withLe.getData().length);
        assertEquals(0x80, withLe.getLe());
    }
}
