/*
 * Checks the application object that Robolectric creates from the manifest. It must have
 * initialized the key library singleton and expose the same MobileKeys instance. application
 * startup on a blank credential must complete on the main looper without setting up an endpoint.
 * Its scan configuration's root opening trigger must answer a nearby reader with a proximity
 * opening.
 */
package com.torleza.beacons.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.secure.ReaderAdvertisement;

/** The application as the manifest starts it, with the key library it initializes. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void applicationInitializesTheLibraryForABlankCredential() throws MobileKeysException {
        ElectronicKeyAplication application = (ElectronicKeyAplication) RuntimeEnvironment.getApplication();
        assertTrue(MobileKeysApi.getInstance().isInitialized());
        // Same instance, not a second MobileKeys.
        assertSame(MobileKeysApi.getInstance().getMobileKeys(), application.getMobileKeys());

        List<String> calls = new ArrayList<>();
        application.getMobileKeys().applicationStartup(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                // Records which looper ran the callback.
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "completed on main" : "completed elsewhere");
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                calls.add("failed " + e.getErrorCode());
            }
        });
        // Idling the main looper lets the posted callback run; exactly one completion on main is
        // expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("completed on main"), calls);
        // Startup completes even though no endpoint has been set up.
        assertFalse(application.getMobileKeys().isEndpointSetupComplete());
    }

    @Test
    public void scanConfigurationOpensLockServiceNineOnTap() {
        ElectronicKeyAplication application = (ElectronicKeyAplication) RuntimeEnvironment.getApplication();
        ScanConfiguration configuration = application.getScanConfiguration();
        // The configuration holds exactly one lock service code, the one from BuildConfig.
        assertEquals(Collections.singleton(BuildConfig.LOCK_SERVICE_CODE_AAH), configuration.lockServiceCodeUuids().keySet());

        // A reader with fixed scan values: moving towards the phone, -40 for both RSSI readings,
        // no scan history, and an advertisement that allows PROXIMITY openings only.
        Reader nearReader = new Reader("00:11:22:33:44:55", "Door", new ReaderAdvertisement((byte) 0x10, 0, 0, 0, true,
                Collections.singleton(OpeningType.PROXIMITY))) {
            public Movement getMovement() {
                return Movement.TOWARDS;
            }

            public long lastScan() {
                return 0;
            }

            public int normalizedFilteredRssi() {
                return -40;
            }

            public int rssi() {
                return -40;
            }

            public List<Long> scanHistory() {
                return Collections.emptyList();
            }
        };
        // The trigger is started before it receives the scan; with this reader it must answer OPEN
        // with PROXIMITY.
        configuration.getRootOpeningTrigger().start();
        OpeningTriggerAction action = configuration.getRootOpeningTrigger().scanReceived(nearReader);
        assertEquals(OpeningTriggerAction.OpeningAction.OPEN, action.action());
        assertEquals(OpeningType.PROXIMITY, action.openingType());
    }
}
