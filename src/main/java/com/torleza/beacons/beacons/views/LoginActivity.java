/*
 * Signs the user in through a chain of asynchronous portal calls, each started only from the
 * previous one's success. signIn fetches the portal's base URL, authenticate checks the
 * credentials, loadMenu fetches the menu, and signedIn saves the session and opens
 * BrowserActivity. Results pass between the steps through Globals, which later screens such as
 * ChangePassActivity read. A missing answer or a network failure in the first two steps stops the
 * chain with a message, while the menu step always goes on.
 */
package com.torleza.beacons.beacons.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torleza.beacons.beacons.R;
import com.torleza.beacons.beacons.data.Constants;
import com.torleza.beacons.beacons.data.DBHelper;
import com.torleza.beacons.beacons.data.Globals;
import com.torleza.beacons.beacons.data.SQLite;
import com.torleza.beacons.beacons.entities.AlertStyleTypes;
import com.torleza.beacons.beacons.entities.CurrentUser;
import com.torleza.beacons.beacons.entities.GETURL;
import com.torleza.beacons.beacons.entities.Settings;
import com.torleza.beacons.beacons.entities.allowedAccess;
import com.torleza.beacons.beacons.entities.mainMenu;
import com.torleza.beacons.beacons.services.RestClient;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.ResponseBody;
import org.simpleframework.xml.core.Persister;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in to the building's portal: the portal's address, the resident's access and the server's
 * menu go to Globals, the session to the CurrentUser row; then the portal page opens.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText userName;
    private EditText password;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Sets up the shared SQLite holder. SQLite keeps only the first helper it is given, so
        // returning to this screen doesn't replace it.
        SQLite.initializeInstance(new DBHelper(getApplicationContext()));
        userName = findViewById(R.id.loginUser);
        password = findViewById(R.id.loginPassword);
        message = findViewById(R.id.loginMessage);
        Button signIn = findViewById(R.id.loginButton);
        signIn.setOnClickListener(view -> signIn());
        // When the screen is opened for a log-out, it says so instead of starting blank.
        if (getIntent().getBooleanExtra("LogOut", false)) {
            message.setText(R.string.login_signed_out);
        }
    }

    private void fail(int text) {
        message.setText(text);
    }

    private void signIn() {
        // Only the user name is trimmed; the password is used exactly as typed.
        final String user = userName.getText().toString().trim();
        final String pass = password.getText().toString();
        if (user.isEmpty() || pass.isEmpty()) {
            fail(R.string.login_missing_fields);
            return;
        }
        // A new client and API are built for every attempt and kept in Globals for the other
        // screens.
        Globals.restClient = new RestClient();
        Globals.restAPI = Globals.restClient.establecerConexionRestApi();
        Globals.restAPI.getURL().enqueue(new Callback<GETURL>() {
            @Override
            public void onResponse(Call<GETURL> call, Response<GETURL> response) {
                // A body without a URL counts as unreachable, since every later request is built
                // on that URL.
                if (response.body() == null || response.body().url == null) {
                    fail(R.string.login_portal_unreachable);
                    return;
                }
                Globals.globalURL = response.body();
                authenticate(user, pass);
            }

            @Override
            public void onFailure(Call<GETURL> call, Throwable t) {
                fail(R.string.login_portal_unreachable);
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void authenticate(final String user, final String pass) {
        // The credentials are URL-encoded into a query string appended to the base URL and the
        // login path from Constants.
        String url = Globals.globalURL.url + Constants.REST_API + Constants.URL_GET_LOGIN
                + "User=" + encode(user) + "&Password=" + encode(pass);
        Globals.restAPI.getAuthentication(url).enqueue(new Callback<allowedAccess>() {
            @Override
            public void onResponse(Call<allowedAccess> call, Response<allowedAccess> response) {
                allowedAccess access = response.body();
                // A missing body, or any success value other than "1", is treated as a refusal.
                if (access == null || !"1".equals(access.success)) {
                    fail(R.string.login_refused);
                    return;
                }
                // Kept in Globals because loadMenu, signedIn and ChangePassActivity read the user
                // and the session from it.
                Globals.globalUser = access;
                loadMenu(user, pass);
            }

            @Override
            public void onFailure(Call<allowedAccess> call, Throwable t) {
                fail(R.string.login_portal_unreachable);
            }
        });
    }

    /** The server's menu is optional: without it the app shows its own items. */
    private void loadMenu(final String user, final String pass) {
        String url = Globals.globalURL.url + "getMenu.aspx?sessionID=" + encode(String.valueOf(Globals.globalUser.sessionID));
        Globals.restAPI.getMenu(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body throws here too and, like unreadable XML, falls back to an empty
                    // menu.
                    Globals.globalMenu = new Persister().read(mainMenu.class, new StringReader(response.body().string()));
                } catch (Exception e) {
                    Globals.globalMenu = new mainMenu();
                }
                signedIn(user, pass);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Globals.globalMenu = new mainMenu();
                signedIn(user, pass);
            }
        });
    }

    private void signedIn(String user, String pass) {
        DBHelper db = new DBHelper(this);
        // Records who is signed in and the session. ChangePassActivity later updates this row with
        // a new password.
        CurrentUser current = new CurrentUser();
        current.setUserId(Globals.globalUser.user.userID);
        current.setUserName(user);
        current.setPassword(pass);
        current.setSessionId(Globals.globalUser.sessionID);
        db.AddCurrentUser(current);
        // Default settings are added only when no settings row exists, so later sign-ins keep the
        // user's choices.
        if (db.GetSettings().isEmpty()) {
            Settings settings = new Settings();
            settings.setId(1);
            settings.setActiveNotification(true);
            settings.setActiveVibrate(true);
            settings.setNotificationAlertStyle(AlertStyleTypes.Normal.getValue());
            settings.setBeaconsBaseURL("");
            db.AddSettings(settings);
        }
        Globals.logged = true;
        startActivity(new Intent(this, BrowserActivity.class));
        // finish removes the login screen, so Back from the browser doesn't return to it.
        finish();
    }
}
