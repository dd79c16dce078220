package com.torleza.beacons.beacons.views;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.torleza.beacons.beacons.R;

import com.torleza.beacons.beacons.data.Globals;
import com.torleza.beacons.beacons.data.SQLite;
import com.torleza.beacons.beacons.entities.GETURL;
import com.torleza.beacons.beacons.entities.allowedAccess;
import com.torleza.beacons.beacons.entities.mainMenu;

import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/** What the tests against the stand-in servers share. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // On timeout this returns without failing, so callers must check the outcome themselves.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Sleeping gives other threads time. Idling then runs what they posted to the main
            // looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Fills the form and signs in; the activity the sign-in started, if any. */
    public static Intent signIn(LoginActivity login, String user, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.loginUser)).setText(user);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        TextView message = login.findViewById(R.id.loginMessage);
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept here. Gives null when the form
        // shows a message before any activity starts.
        await(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null || message.getText().length() > 0);
        return started[0];
    }

    /** No one signed in, as when the app is first started. */
    public static void signedOut() {
        // Clears the static instance field of SQLite, so nothing held there carries over from an
        // earlier test.
        ReflectionHelpers.setStaticField(SQLite.class, "instance", null);
        Globals.globalUser = new allowedAccess();
        Globals.globalURL = new GETURL();
        Globals.globalMenu = new mainMenu();
        Globals.logged = false;
    }
}
