/*
 * Drives KeysActivity against a PortalServer linked to a KeyServiceServer, both on port 443, with
 * resident "ben". Each test reaches the keys screen through the same route as the app: sign in,
 * open BrowserActivity, then build the KeysActivity intent it started. Registration, errors and
 * transfer are checked by polling the view tree or the latest dialog for exact strings through
 * await. The last test follows a finished setup into BLE scanning, with a SimulatedBleReader
 * answering the opening.
 */
package com.torleza.beacons.beacons.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torleza.beacons.beacons.views.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.seos.access.domain.Oid;
import com.torleza.beacons.beacons.R;
import com.torleza.beacons.beacons.data.Globals;
import com.torleza.beacons.beacons.keys.KeyDetailsFragment;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.secure.SimulatedBleReader;
import standin.KeyServiceServer;
import standin.PortalServer;

/** The keys screen with the portal and key service stand-ins: registration, keys, transfer. */
@RunWith(RobolectricTestRunner.class)
public class KeysScreenTest {
    private PortalServer portal;
    private KeyServiceServer keyService;

    @Before
    public void setUp() throws Exception {
        TestSupport.signedOut();
        // The key service has to be running before the portal is told to use it.
        keyService = new KeyServiceServer();
        keyService.start(KeyServiceServer.ADDRESS, 443);
        portal = new PortalServer();
        portal.addResident("ben", "secret", "1002", "14", "Ben", false, true);
        portal.useKeyService(keyService);
        portal.start(PortalServer.ADDRESS, 443);
    }

    @After
    public void tearDown() {
        portal.stop();
        keyService.stop();
    }

    /**
     * Depth-first, pre-order search that returns the first view the predicate accepts, or null if
     * none does.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View text(View root, String text) {
        // contentEquals needs the whole text to match exactly, not just contain the string.
        return find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /** Signs in as ben; the intent the portal page started for the keys screen. */
    private Intent signInToKeys() throws InterruptedException {
        Intent browser = TestSupport.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "ben", "secret");
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get();
        // Started activities are drained until KeysActivity's intent appears. If none does, the
        // method returns null, which the first test checks against.
        for (Intent started; (started = shadowOf(page).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(KeysActivity.class.getName())) {
                return started;
            }
        }
        return null;
    }

    private KeysActivity keysScreen() throws InterruptedException {
        KeysActivity keys = Robolectric.buildActivity(KeysActivity.class, signInToKeys()).setup().get();
        // The keys screen is usable only once its "setup" fragment has been added, which happens
        // asynchronously.
        await(() -> keys.getSupportFragmentManager().findFragmentByTag("setup") != null);
        return keys;
    }

    private static Dialog awaitDialog(String message) throws InterruptedException {
        // A one-slot array lets the lambda hand back the dialog it found.
        Dialog[] shown = new Dialog[1];
        await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked. It must be showing and hold a TextView whose text
            // is exactly message.
            shown[0] = latest != null && latest.isShowing() && text(latest.getWindow().getDecorView(), message) != null ? latest : null;
            return shown[0] != null;
        });
        return shown[0];
    }

    /**
     * Must match the dialog text exactly, including its line breaks and spaces.
     */
    private static final String CONGRATULATIONS = "Congratulations!\n\n  Mobile Keychain registered\n successfully! \n\n";

    @Test
    public void residentWithKeysAndNoEndpointIsTakenToTheKeysScreen() throws Exception {
        assertNotNull(signInToKeys());
    }

    @Test
    public void requestingAKeyRegistersThePhoneAndListsTheKeyWithItsDetails() throws Exception {
        KeysActivity keys = keysScreen();
        keys.onOptionsItemSelected(new RoboMenuItem(R.id.keysRequest));
        Dialog congratulations = awaitDialog(CONGRATULATIONS);
        assertNotNull(congratulations);

        // A second KeysActivity built with no intent must list the key registered by the first.
        ActivityController<KeysActivity> again = Robolectric.buildActivity(KeysActivity.class).setup();
        ListView list = again.get().findViewById(R.id.keysList);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Unit 14", list.getAdapter().getItem(0));

        list.performItemClick(list, 0, 0);
        // Idling the main looper lets the fragment transaction started by the click commit before
        // the "key" fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        KeyDetailsFragment details = (KeyDetailsFragment) again.get().getSupportFragmentManager().findFragmentByTag("key");
        TableLayout rows = details.getView().findViewById(R.id.keyInfoTable);
        // The details table is expected to hold exactly ten rows for this key.
        assertEquals(10, rows.getChildCount());
        assertTrue(MobileKeysApi.getInstance().getMobileKeys().isEndpointSetupComplete());
    }

    @Test
    public void badInvitationCodeShowsTheErrorWithRetryOnlyWhereItHelps() throws Exception {
        // The portal hands out an invitation code that the key service refuses.
        portal.handOutInvitationCode("2AAA-BBBB-CCCC-DDDD");
        KeysActivity keys = keysScreen();
        keys.onOptionsItemSelected(new RoboMenuItem(R.id.keysRequest));
        View root = keys.getWindow().getDecorView();
        String refused = keys.getString(R.string.error_setup_failed_retry);
        await(() -> text(root, refused) != null);
        assertNotNull(text(root, refused));
        // For a refused code, retrying would not help, so no retry action is shown.
        assertNull(text(root, keys.getString(R.string.action_retry)));

        // Once the key service is down, the failure is a communication error, and this time a
        // retry action is offered.
        keyService.stop();
        keys.onOptionsItemSelected(new RoboMenuItem(R.id.keysRequest));
        String unreachable = keys.getString(R.string.error_server_communication_failed);
        await(() -> text(root, unreachable) != null);
        assertNotNull(text(root, keys.getString(R.string.action_retry)));
    }

    @Test
    public void requestingAKeyWithThePortalDownSaysSo() throws Exception {
        KeysActivity keys = keysScreen();
        // With the portal stopped, the request cannot reach it, and the toast names
        // PortalServer.HOST.
        portal.stop();
        keys.onOptionsItemSelected(new RoboMenuItem(R.id.keysRequest));
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(PortalServer.HOST));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(PortalServer.HOST));
    }

    @Test
    public void transferAsksAgainForAWrongCodeAndRegistersAnewWithTheRightOne() throws Exception {
        KeysActivity keys = keysScreen();
        keys.onOptionsItemSelected(new RoboMenuItem(R.id.keysRequest));
        ((AlertDialog) awaitDialog(CONGRATULATIONS)).dismiss();
        // Records the first endpoint id so the test can later show that transfer created a new
        // one.
        String firstEndpoint = Globals.globalUser.assaAbloyEndpoints.get(0).SEOSEndpointID;

        keys.onOptionsItemSelected(new RoboMenuItem(R.id.keysTransfer));
        AlertDialog ask = (AlertDialog) awaitDialog("Type the transfer code \nsent to your associated number here");
        ((EditText) find(ask.getWindow().getDecorView(), view -> view instanceof EditText)).setText("000000");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != ask && again.isShowing());

        ((EditText) find(again.getWindow().getDecorView(), view -> view instanceof EditText)).setText(portal.transferCodeOf("ben"));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog(CONGRATULATIONS);
        assertTrue(!firstEndpoint.equals(Globals.globalUser.assaAbloyEndpoints.get(0).SEOSEndpointID));
    }

    @Test
    public void afterSetupTheStartedPortalScansAndAReaderInRangeOpens() throws Exception {
        KeysActivity keys = keysScreen();
        keys.onOptionsItemSelected(new RoboMenuItem(R.id.keysRequest));
        ((AlertDialog) awaitDialog(CONGRATULATIONS)).dismiss();
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Scanning needs an enabled adapter, the LE feature and these three permissions.
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ReaderConnectionController controller = MobileKeysApi.getInstance().getReaderConnectionController();
        // Stopping any scan and draining started services means the next BleScanService start can
        // only come from the BrowserActivity built below.
        controller.stopScanning();
        while (shadowOf(app).getNextStartedService() != null) { }

        Robolectric.buildActivity(BrowserActivity.class).setup();
        Intent[] scan = new Intent[1];
        await(() -> {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                // The last BleScanService intent among the started ones is kept.
                scan[0] = BleScanService.class.getName().equals(started.getComponent().getClassName()) ? started : scan[0];
            }
            return scan[0] != null;
        });
        assertNotNull(scan[0]);
        Robolectric.buildService(BleScanService.class, scan[0]).create();
        // The reader advertises the lock service UUID at index 9 of the controller's scan
        // configuration and answers with this Oid.
        SimulatedBleReader reader = new SimulatedBleReader(adapter, "00:11:22:33:44:55",
                controller.getScanConfiguration().lockServiceCodeUuids().get(9), new Oid("1.3.6.1.4.1.59999.2.1002"));
        // -40 dBm is a strong signal, so the reader is close enough to connect.
        reader.advertise(-40);
        reader.serveOpening();
        // The opened and closed toasts show the connection ran to SUCCESS.
        await(() -> ShadowToast.showedToast("onReaderConnectionClosed: SUCCESS"));
        assertTrue(ShadowToast.showedToast("onReaderConnectionOpened"));
        // Stops scanning so it does not carry into the next test.
        controller.stopScanning();
    }
}
