/*
 * Starts the app as a device would, via the manifest's launcher activity under Robolectric with
 * native graphics. It prints the visible text of each screen and saves a 480 by 800 PNG of each
 * one. A PortalServer is seeded with one resident and two menu items, started on port 443 and
 * stopped in finally. Sign-in is done by filling the login fields and clicking the button; the
 * next screen is built from the intent that the login activity started.
 */
package com.torleza.beacons.beacons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.PortalServer;

/**
 * Starts the app as a phone would: the manifest's launcher, through the real application, with
 * the portal stand-in up. It prints what each screen shows and saves screenshots under target/.
 * Run it with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Depth-first walk of the view tree. A hidden view returns before the recursion, so its whole
     * subtree is skipped. EditText is a TextView, which is why it is tested first: it is printed
     * as its hint and its text.
     */
    private static void print(String title, View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            out.append("  [").append(((EditText) view).getHint()).append(": ").append(((EditText) view).getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            out.append("  web page: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(title, ((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The decor view is measured and laid out at exactly 480 by 800 before it is printed and
     * drawn, so that its views have a size to draw into.
     */
    private static void show(String title, Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder text = new StringBuilder(title + " (" + activity.getClass().getSimpleName() + "):\n");
        print(title, root, text);
        System.out.print(text);
        // The bitmap matches the laid-out size, so the drawing fills it.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }

    @Test
    public void start() throws Exception {
        PortalServer portal = new PortalServer();
        // This resident's user name and password match what the test types into the login fields.
        portal.addResident("demo", "demo", "1001", "12", "Demo", false, false);
        portal.addMenuItem("Community website", 3, "https://portal.example/community");
        portal.addMenuItem("Log Off", 1, "logoff");
        portal.start(PortalServer.ADDRESS, 443);
        try {
            Application application = RuntimeEnvironment.getApplication();
            // The launcher activity named in the manifest is loaded by class name and taken
            // through setup.
            Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            Activity login = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
            show("Launcher screen", login, "target/start-launcher.png");

            ((EditText) login.findViewById(R.id.loginUser)).setText("demo");
            ((EditText) login.findViewById(R.id.loginPassword)).setText("demo");
            login.findViewById(R.id.loginButton).performClick();
            Intent next = null;
            // Polls every 20 ms for up to 10 seconds, idling the main looper so the sign-in work
            // can post its result; it stops at the first activity started. If none starts, next
            // stays null and the build below throws a NullPointerException.
            for (long deadline = System.currentTimeMillis() + 10_000; next == null && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(login).getNextStartedActivity();
            }
            Activity portalPage = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            show("After signing in as demo", portalPage, "target/start-portal.png");
        } finally {
            portal.stop();
        }
    }
}
