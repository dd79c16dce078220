/*
 * Covers sign-in, the BrowserActivity portal page and the screens reached from it, against a
 * PortalServer holding resident "ana" and two server menu items. Most tests sign in through
 * TestSupport.signIn and build BrowserActivity from the intent it returns, so the session and
 * settings rows already exist. Results are read back from WebView shadows, the DBHelper tables,
 * started intents and dialogs. Asynchronous results are polled with await, and the main looper is
 * idled where a UI change must settle first.
 */
package com.torleza.beacons.beacons.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torleza.beacons.beacons.views.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torleza.beacons.beacons.R;
import com.torleza.beacons.beacons.data.DBHelper;
import com.torleza.beacons.beacons.data.Globals;
import com.torleza.beacons.beacons.entities.AlertStyleTypes;
import com.torleza.beacons.beacons.entities.Settings;
import com.torleza.beacons.beacons.entities.ShowMessage;
import com.torleza.beacons.beacons.services.SQLiteService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.PortalServer;

/** Sign-in and the portal's screens, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PortalScreensTest {
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        TestSupport.signedOut();
        portal = new PortalServer();
        // Both trailing flags are false for "ana", whereas KeysScreenTest's resident has the last
        // one true.
        portal.addResident("ana", "secret", "1001", "12", "Ana", false, false);
        portal.addMenuItem("Community website", 3, "https://portal.example/community");
        portal.addMenuItem("Log Off", 1, "logoff");
        portal.start(PortalServer.ADDRESS, 443);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private BrowserActivity signedIn() throws InterruptedException {
        Intent browser = TestSupport.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "ana", "secret");
        return Robolectric.buildActivity(BrowserActivity.class, browser).setup().get();
    }

    private static MenuItem serverItem(BrowserActivity browser, String caption) throws InterruptedException {
        // barMenu is filled asynchronously, so the server's items are only searched once it is
        // set.
        await(() -> browser.barMenu != null);
        SubMenu items = browser.barMenu.findItem(R.id.menuSettings).getSubMenu();
        for (int i = 0; i < items.size(); i++) {
            // An item counts only if its title matches exactly and it is visible.
            if (caption.contentEquals(items.getItem(i).getTitle()) && items.getItem(i).isVisible()) {
                return items.getItem(i);
            }
        }
        return null;
    }

    @Test
    public void signingInOpensThePortalPageForTheResidentsSession() throws Exception {
        BrowserActivity browser = signedIn();
        String session = new DBHelper(browser).GetCurrentUser().get(0).getSessionId();
        String url = shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page URL must carry the user, unit and the session id stored at sign-in. The
        // expected text has two '&' characters before sessionID.
        assertTrue(url, url.contains("userID=1001&unitID=12&&sessionID=" + session));
        assertEquals(session, new SQLiteService().GetCurrentUser().getSessionId());
        assertTrue(Globals.logged);
        // With nothing changed, a signed-in user's settings start with the Normal alert style.
        assertEquals(AlertStyleTypes.Normal.getValue(), new DBHelper(browser).GetSettings().get(0).getNotificationAlertStyle());
    }

    @Test
    public void aStoredCookieThePortalClientCannotReadLeavesSignInWorking() throws Exception {
        // A cookie is stored for PortalServer.BASE before sign-in. Sign-in must still reach the
        // portal page.
        CookieManager.getInstance().setCookie(PortalServer.BASE, "flag");
        assertTrue(signedIn() != null);
    }

    @Test
    public void backAtTheHomePageStaysAndElsewhereGoesBack() throws Exception {
        BrowserActivity browser = signedIn();
        WebView page = browser.findViewById(R.id.webview);
        // Without canGoBack the back key would not reach the page check at all.
        shadowOf(page).setCanGoBack(true);
        for (String atHome : new String[]{"\"TRUE\"", "\"FALSE\""}) {
            page.loadUrl("https://portal.example/page");
            browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The page answers the JavaScript check with a quoted string. "TRUE" leaves the loaded
            // URL unchanged, while "FALSE" loads javascript:backFromApp().
            shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue(atHome);
            assertEquals(atHome.contains("TRUE") ? "https://portal.example/page" : "javascript:backFromApp();",
                    shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void thePortalPageStopsPollingForAlertsWhenItCloses() throws Exception {
        Intent browser = TestSupport.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "ana", "secret");
        // Threads alive before the page opens are excluded, so only threads the page started
        // remain.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<BrowserActivity> page = Robolectric.buildActivity(BrowserActivity.class, browser).setup();
        await(() -> page.get().barMenu != null);
        // Rebuilding the menu and idling the looper makes the page start its alert polling.
        page.get().invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        List<Thread> pollers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        pollers.removeAll(before);
        // startsWith also matches nested and anonymous classes of BrowserActivity, so any thread
        // running their code is kept.
        pollers.removeIf(thread -> Arrays.stream(thread.getStackTrace())
                .noneMatch(frame -> frame.getClassName().startsWith(BrowserActivity.class.getName())));
        assertFalse(pollers.isEmpty());
        page.destroy();
        for (Thread poller : pollers) {
            // Each poller gets up to five seconds to end after the activity is destroyed.
            poller.join(5_000);
            assertFalse(poller.isAlive());
        }
    }

    @Test
    public void wrongPasswordOrEmptyFieldKeepsTheForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty password is rejected on the form itself, so signIn returns null.
        assertNull(TestSupport.signIn(login, "ana", ""));
        assertEquals(login.getString(R.string.login_missing_fields), ((TextView) login.findViewById(R.id.loginMessage)).getText().toString());
        ((TextView) login.findViewById(R.id.loginMessage)).setText("");
        assertNull(TestSupport.signIn(login, "ana", "guess"));
        assertEquals(login.getString(R.string.login_refused), ((TextView) login.findViewById(R.id.loginMessage)).getText().toString());
    }

    @Test
    public void serverMenuShowsAndAnItemWithATargetLoadsIt() throws Exception {
        BrowserActivity browser = signedIn();
        MenuItem community = serverItem(browser, "Community website");
        browser.onOptionsItemSelected(community);
        WebView external = browser.findViewById(R.id.externalWebview);
        // An item with a target URL loads it in the separate externalWebview, not the main page.
        assertEquals("https://portal.example/community", shadowOf(external).getLastLoadedUrl());
    }

    @Test
    public void logOffReturnsToTheForm() throws Exception {
        BrowserActivity browser = signedIn();
        browser.onOptionsItemSelected(serverItem(browser, "Log Off"));
        Intent[] login = new Intent[1];
        await(() -> {
            for (Intent started; (started = shadowOf(browser).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                    login[0] = started;
                }
            }
            return login[0] != null;
        });
        // The LogOut extra tells LoginActivity it was opened by logging off.
        assertTrue(login[0].getBooleanExtra("LogOut", false));
    }

    @Test
    public void alertsListShowsSavedMessagesNewestFirstAndMarksThemSeen() throws Exception {
        BrowserActivity browser = signedIn();
        DBHelper db = new DBHelper(browser);
        for (String[] saved : new String[][]{{"2026-12-12 10:00:00", "Welcome"}, {"2026-12-12 11:00:00", "Goodbye"}}) {
            ShowMessage message = new ShowMessage();
            message.setDates(saved[0]);
            message.setMessage(saved[1]);
            // Proximity type 1 appears as "Immediate" in the list text.
            message.setProximityType(1);
            db.AddShowedMessage(message);
        }
        assertEquals(2, db.GetMessagesWithoutShowCount());
        AlertActivity alerts = Robolectric.buildActivity(AlertActivity.class).setup().get();
        ListView list = alerts.findViewById(R.id.list_alerts);
        // Each row reads date, message and range joined by ':', with the newest first.
        assertEquals("2026-12-12 11:00:00:Goodbye:Immediate", list.getAdapter().getItem(0));
        assertEquals("2026-12-12 10:00:00:Welcome:Immediate", list.getAdapter().getItem(1));
        // Opening the alerts list marks every saved message as seen.
        assertEquals(0, db.GetMessagesWithoutShowCount());
    }

    @Test
    public void alertPopUpShowsItsMessage() throws Exception {
        signedIn();
        Robolectric.buildActivity(AlertNotificationActivity.class,
                new Intent().putExtra("data", "Door 7 is open")).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Door 7 is open", message.getText().toString());
    }

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        BrowserActivity browser = signedIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The click turns notifications off, from their default of on, and the sound click below
        // turns sound on.
        settings.findViewById(R.id.settingsNotification).performClick();
        ((RadioButton) settings.findViewById(R.id.settingsStyleBoth)).setChecked(true);
        settings.findViewById(R.id.settingsSound).performClick();
        settings.findViewById(R.id.settingsSave).performClick();
        Settings saved = new DBHelper(browser).GetSettings().get(0);
        assertEquals(false, saved.getActiveNotification());
        assertEquals(AlertStyleTypes.Both.getValue(), saved.getNotificationAlertStyle());
        assertTrue(saved.getActiveSound());
        // The saved sound URI is three pipe-separated parts.
        assertEquals(3, saved.getSoundUri().split("\\|").length);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void passwordChangeIsAcceptedByThePortalAndStored() throws Exception {
        BrowserActivity browser = signedIn();
        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.changePasswordCurrent)).setText("secret");
        ((EditText) change.findViewById(R.id.changePasswordNew)).setText("better");
        ((EditText) change.findViewById(R.id.changePasswordConfirm)).setText("better");
        change.findViewById(R.id.changePasswordButton).performClick();
        TextView message = change.findViewById(R.id.changePasswordMessage);
        // The portal answers asynchronously, so the test waits for any message text before
        // checking it.
        await(() -> message.getText().length() > 0);
        assertEquals(change.getString(R.string.change_password_done), message.getText().toString());
        assertEquals("better", portal.passwordOf("ana"));
        // The new password must be stored in the local user row as well as at the portal.
        assertEquals("better", new DBHelper(browser).GetCurrentUser().get(0).getPassword());
    }
}
