/*
 * Lets the signed-in user change the portal password. After local checks, it sends the current and
 * new password to the portal's changePassword page and reads the XML answer. The password in the
 * stored CurrentUser row is replaced only when the answer's success is "1", so the saved login
 * keeps matching the portal. It relies on Globals.globalURL, globalUser and restAPI, which
 * LoginActivity fills during sign-in.
 */
package com.torleza.beacons.beacons.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.torleza.beacons.beacons.R;
import com.torleza.beacons.beacons.data.DBHelper;
import com.torleza.beacons.beacons.data.Globals;
import com.torleza.beacons.beacons.entities.CurrentUser;
import com.torleza.beacons.beacons.entities.changePassword;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.ResponseBody;
import org.simpleframework.xml.core.Persister;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the resident's portal password; the stored password follows once the portal accepts.
 */
public class ChangePassActivity extends AppCompatActivity {
    private EditText current;
    private EditText newPassword;
    private EditText confirmation;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        current = findViewById(R.id.changePasswordCurrent);
        newPassword = findViewById(R.id.changePasswordNew);
        confirmation = findViewById(R.id.changePasswordConfirm);
        message = findViewById(R.id.changePasswordMessage);
        findViewById(R.id.changePasswordButton).setOnClickListener(view -> change());
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch only satisfies the checked
     * exception.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void change() {
        final String password = newPassword.getText().toString();
        // Both checks run before any request, so a missing field or a confirmation that differs
        // never reaches the portal.
        if (current.getText().length() == 0 || password.isEmpty()) {
            message.setText(R.string.change_password_missing_fields);
            return;
        }
        if (!password.equals(confirmation.getText().toString())) {
            message.setText(R.string.change_password_mismatch);
            return;
        }
        // Each value is URL-encoded, so characters such as & or = in a password cannot break the
        // query.
        String url = Globals.globalURL.url + "changePassword.aspx?userID=" + encode(String.valueOf(Globals.globalUser.user.userID))
                + "&password=" + encode(current.getText().toString()) + "&newPassword=" + encode(password);
        Globals.restAPI.changePassword(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body, unreadable XML or a failing database step throws here and ends
                    // in the generic refused message below.
                    changePassword answer = new Persister().read(changePassword.class, new StringReader(response.body().string()));
                    if ("1".equals(answer.success)) {
                        DBHelper db = new DBHelper(ChangePassActivity.this);
                        CurrentUser user = db.GetCurrentUser().get(0);
                        // The new password was read from the field when the button was pressed, so
                        // later edits to the field don't change what gets stored.
                        user.setPassword(password);
                        db.UpdateCurrentUser(user);
                        message.setText(R.string.change_password_done);
                    } else {
                        // The portal's own description is shown when it sends one.
                        message.setText(answer.description != null ? answer.description : getString(R.string.change_password_refused));
                    }
                } catch (Exception e) {
                    message.setText(R.string.change_password_refused);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Only transport failures land here. An HTTP error status still reaches
                // onResponse, where its null body leads to the refused message.
                message.setText(R.string.login_portal_unreachable);
            }
        });
    }
}
