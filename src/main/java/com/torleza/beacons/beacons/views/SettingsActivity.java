/*
 * Loads the first settings row, shows its notice, vibration, sound and alert-style values in the
 * checkboxes and radio group, and on save copies the widgets back into that same Settings object
 * before updating the database and closing the screen. The fields bound in onCreate are what save
 * reads, so save is only valid after onCreate has run.
 */
package com.torleza.beacons.beacons.views;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.torleza.beacons.beacons.R;
import com.torleza.beacons.beacons.data.DBHelper;
import com.torleza.beacons.beacons.entities.AlertStyleTypes;
import com.torleza.beacons.beacons.entities.Settings;

/**
 * Notification preferences: notices on or off, how they show (notification, pop-up or both),
 * vibration and sound. They are kept in the Settings row.
 */
public class SettingsActivity extends AppCompatActivity {
    private Settings settings;
    private CheckBox notification;
    private CheckBox vibrate;
    private CheckBox sound;
    private RadioGroup alertStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Only the first row returned is edited; save writes back this same object, so any fields
        // the screen does not show keep their loaded values.
        settings = new DBHelper(this).GetSettings().get(0);
        notification = findViewById(R.id.settingsNotification);
        vibrate = findViewById(R.id.settingsVibrate);
        sound = findViewById(R.id.settingsSound);
        alertStyle = findViewById(R.id.settingsAlertStyle);
        notification.setChecked(settings.getActiveNotification());
        vibrate.setChecked(settings.getActiveVibrate());
        sound.setChecked(settings.getActiveSound());
        // The stored style is turned back into an AlertStyleTypes here, and save stores it with
        // getValue(), so the two conversions must stay in step.
        AlertStyleTypes style = AlertStyleTypes.valueOf(settings.getNotificationAlertStyle());
        // Any style other than Alert or Both selects the Normal button.
        alertStyle.check(style == AlertStyleTypes.Alert ? R.id.settingsStyleAlert
                : style == AlertStyleTypes.Both ? R.id.settingsStyleBoth : R.id.settingsStyleNormal);
        findViewById(R.id.settingsSave).setOnClickListener(view -> save());
    }

    private void save() {
        settings.setActiveNotification(notification.isChecked());
        settings.setActiveVibrate(vibrate.isChecked());
        settings.setActiveSound(sound.isChecked());
        // RadioGroup returns -1 when no button is checked, which falls through to Normal below.
        int checked = alertStyle.getCheckedRadioButtonId();
        settings.setNotificationAlertStyle((checked == R.id.settingsStyleAlert ? AlertStyleTypes.Alert
                : checked == R.id.settingsStyleBoth ? AlertStyleTypes.Both : AlertStyleTypes.Normal).getValue());
        // With sound unchecked, the stored sound and sound URI are left as they were.
        if (sound.isChecked()) {
            // Stored as "authority|path|scheme", the form the notices read it in.
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            settings.setSoundUri(uri.getAuthority() + "|" + uri.getEncodedPath() + "|" + uri.getScheme());
            settings.setSound("Default");
        }
        // The row is updated before finish(), so the screen closes only after the write has been
        // issued.
        new DBHelper(this).UpdateSettings(settings);
        finish();
    }
}
