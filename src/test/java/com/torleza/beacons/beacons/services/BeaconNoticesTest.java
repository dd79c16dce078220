/*
 * Drives BeaconService the way the app does: sign in, open the portal page, then build whichever
 * service start it requested. Each setUp call registers a resident, four beacons and two doors
 * with a PortalServer listening on port 443. The seen helper injects a ranging result and blocks
 * on the service's ranging executor so assertions run afterwards. aMinutePasses back-dates the
 * ShowMessage table, letting period and wait checks treat earlier notices as old. Results are read
 * from the notification under id 676, or from the started pop-up activity when the alert style is
 * Alert.
 */
package com.torleza.beacons.beacons.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.torleza.beacons.beacons.R;
import com.torleza.beacons.beacons.data.DBHelper;
import com.torleza.beacons.beacons.entities.AlertStyleTypes;
import com.torleza.beacons.beacons.entities.Settings;
import com.torleza.beacons.beacons.views.AlertNotificationActivity;
import com.torleza.beacons.beacons.views.BrowserActivity;
import com.torleza.beacons.beacons.views.LoginActivity;
import com.torleza.beacons.beacons.views.TestSupport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.BeaconsInRange;
import standin.PortalServer;

/** Beacon notices and door opening: the service as the portal page starts it, beacons from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BeaconNoticesTest {
    /**
     * Sighting strengths in dBm. IMMEDIATE is one dB below TX_POWER and NEAR is 26 dB below it, so
     * the service files the same beacon under different ranges.
     */
    private static final int IMMEDIATE = -60;
    private static final int NEAR = -85;
    private static final int TX_POWER = -59;

    private PortalServer portal;
    private ServiceController<BeaconService> service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.signedOut();
        app = RuntimeEnvironment.getApplication();
        // The adapter must be enabled and the LE feature present, or the service has nothing to
        // range with.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        portal = new PortalServer();
        portal.addResident("ana", "secret", "1001", "12", "Ana", true, false);
        // Beacon minor 7 has a message for each of three zones, all of type "2" with wait "0", and
        // a period of 600.
        portal.addBeacon(7, 600, "immediate", "2", "0", "Welcome home", "nearInbound", "2", "0", "Arriving",
                "nearOutbound", "2", "0", "Leaving");
        // Beacons 8 and 9 carry type "5" messages whose text is a door id registered below.
        portal.addBeacon(8, 600, "immediate", "5", "0", "303");
        portal.addBeacon(9, 600, "immediate", "5", "0", "304");
        // Beacon 10 has an immediate message with wait "600". It checks that a new message is held
        // back while the last one in its range is still inside the wait.
        portal.addBeacon(10, 600, "immediate", "2", "600", "Pool open");
        // Door "303" is registered together with the resident's user id "1001". Door "304" has no
        // resident, and the door test expects it to be refused.
        portal.addDoor("303", "Main gate", "1001");
        portal.addDoor("304", "Pool");
        portal.start(PortalServer.ADDRESS, 443);
    }

    @After
    public void tearDown() {
        // service stays null in a test that never calls signInAndStartBeacons, such as the garage
        // sensor test.
        if (service != null) {
            service.destroy();
        }
        portal.stop();
    }

    /** Signs in, opens the portal page and starts the beacon service it asks for. */
    private void signInAndStartBeacons() throws Exception {
        Intent browser = TestSupport.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "ana", "secret");
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get();
        Intent started = shadowOf(page).getNextStartedService();
        // The page may start other services first, so intents are drained until BeaconService's
        // appears.
        while (!BeaconService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(page).getNextStartedService();
        }
        // Builds the service from the exact intent the page sent, so it gets the same extras.
        service = Robolectric.buildService(BeaconService.class, started).create().startCommand(0, 1);
    }

    /** A ranging result; returns once the service has handled it. */
    private void seen(int major, int minor, int rssi) throws Exception {
        BeaconsInRange.seen(app, major, minor, TX_POWER, rssi);
        ((ExecutorService) ReflectionHelpers.getField(service.get(), "ranging")).submit(() -> { }).get();
    }

    /** Time passes: what was shown so far was shown a minute ago. */
    private void aMinutePasses() {
        try (SQLiteDatabase db = new DBHelper(app).getWritableDatabase()) {
            // Every stored notice gets a timestamp one minute old, in the "MM-dd-yyyy HH:mm"
            // format used for the Date column.
            db.execSQL("UPDATE ShowMessage SET Date = ?",
                    new Object[]{new SimpleDateFormat("MM-dd-yyyy HH:mm").format(new Date(System.currentTimeMillis() - 60_000))});
        }
    }

    private Notification shown() {
        // Returns null when the service has posted nothing under id 676.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(676);
    }

    private String shownText() {
        // The big text holds the shown messages newest first, one per line, ending in "message".
        return shown() == null ? null : shown().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
    }

    private void changeSettings(boolean notifications, int style) {
        changeSettings(notifications, style, false);
    }

    private void changeSettings(boolean notifications, int style, boolean sound) {
        DBHelper db = new DBHelper(app);
        Settings settings = db.GetSettings().get(0);
        settings.setActiveNotification(notifications);
        settings.setNotificationAlertStyle(style);
        settings.setActiveSound(sound);
        // Three pipe-separated parts, the same shape the settings test expects a saved sound URI
        // to have.
        settings.setSoundUri("media|/external/audio/media/404|content");
        db.UpdateSettings(settings);
    }

    @Test
    public void projectBeaconAtImmediateRangeShowsItsMessageOncePerPeriod() throws Exception {
        signInAndStartBeacons();
        seen(PortalServer.PROJECT_ID, 7, IMMEDIATE);
        assertEquals("Welcome home\nmessage", shownText());
        Notification first = shown();
        // Beacon 7's period is 600, so a second immediate sighting right away posts nothing new
        // and the same Notification object stays.
        seen(PortalServer.PROJECT_ID, 7, IMMEDIATE);
        assertSame(first, shown());
    }

    @Test
    public void nearAfterImmediateIsOutboundAndNearFirstIsInbound() throws Exception {
        signInAndStartBeacons();
        // A near sighting with no immediate one before it counts as inbound, so "Arriving" shows.
        seen(PortalServer.PROJECT_ID, 7, NEAR);
        assertEquals("Arriving\nmessage", shownText());
        aMinutePasses();
        seen(PortalServer.PROJECT_ID, 7, IMMEDIATE);
        aMinutePasses();
        // After an immediate sighting, a near one counts as outbound, so "Leaving" is added on top
        // of the earlier lines.
        seen(PortalServer.PROJECT_ID, 7, NEAR);
        assertEquals("Leaving\nWelcome home\nArriving\nmessage", shownText());
    }

    @Test
    public void doorMessageOpensTheDoorAtThePortalAndTellsTheResult() throws Exception {
        signInAndStartBeacons();
        seen(PortalServer.PROJECT_ID, 8, IMMEDIATE);
        // Door "303" opens at the portal for this resident, and the notice shows the welcome text.
        assertEquals("Welcome to !\nmessage", shownText());
        aMinutePasses();
        seen(PortalServer.PROJECT_ID, 9, IMMEDIATE);
        // Door "304" is refused, and the refusal text is added above the earlier welcome line.
        assertEquals("openDoor cannot be opened at this time!. Please contact the Management Office for further "
                + "information.\nWelcome to !\nmessage", shownText());
    }

    @Test
    public void aMessageWaitsWhileTheLastOneOfItsRangeIsWithinItsWait() throws Exception {
        signInAndStartBeacons();
        seen(PortalServer.PROJECT_ID, 7, IMMEDIATE);
        // Beacon 10 has a wait of 600 and an immediate message was shown just before, so its "Pool
        // open" does not appear.
        seen(PortalServer.PROJECT_ID, 10, IMMEDIATE);
        assertEquals("Welcome home\nmessage", shownText());
    }

    @Test
    public void otherBuildingsBeaconsAndSwitchedOffNotificationsShowNothing() throws Exception {
        signInAndStartBeacons();
        // Major 1234 is not PortalServer.PROJECT_ID, so the sighting is ignored.
        seen(1234, 7, IMMEDIATE);
        assertNull(shown());
        changeSettings(false, AlertStyleTypes.Normal.getValue());
        seen(PortalServer.PROJECT_ID, 7, IMMEDIATE);
        assertNull(shown());
    }

    @Test
    public void alertStyleOpensThePopUp() throws Exception {
        signInAndStartBeacons();
        // Alert style with sound on sends the message to AlertNotificationActivity instead of the
        // notification.
        changeSettings(true, AlertStyleTypes.Alert.getValue(), true);
        seen(PortalServer.PROJECT_ID, 7, IMMEDIATE);
        assertNull(shown());
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertNotificationActivity.class.getName(), popUp.getComponent().getClassName());
        Robolectric.buildActivity(AlertNotificationActivity.class, popUp).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Welcome home"));
    }

    @Test
    public void theGarageSensorServiceStops() {
        // The service only has to get through create, startCommand and destroy without throwing.
        Robolectric.buildService(BeaconsService.class).create().startCommand(0, 1).destroy();
    }
}
