/*
 * Shows the "data" extra of the starting intent in a dialog, first vibrating and playing the
 * stored sound when the first Settings row enables them; pressing Ok finishes the activity.
 * GoToMessagesActivity opens AlertActivity flagged as coming from a notification, which changes
 * what Back does there.
 */
package com.torleza.beacons.beacons.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.torleza.beacons.beacons.R;
import com.torleza.beacons.beacons.data.DBHelper;
import com.torleza.beacons.beacons.entities.Settings;

public class AlertNotificationActivity extends AppCompatActivity {


    private void GoToMessagesActivity() {
        Intent i = new Intent(this, AlertActivity.class);
        i.putExtra("fromNotification", true);
        startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the layout and the support AlertDialog use an
        // AppCompat theme.
        setTheme(R.style.Theme_AppCompat);
        setContentView(R.layout.activity_alertnotification);

        Intent intent = getIntent();
        String message = intent.getStringExtra("data");


        Settings settings = new DBHelper(this).GetSettings().get(0);
        if (settings.getActiveVibrate()) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 500 milliseconds.
            v.vibrate(500);
        }
        Uri sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (settings.getActiveSound()) {
            // SoundUri is stored as "authority|path|scheme"
            Uri.Builder builder = new Uri.Builder();
            // "media|/external/audio/7|content" would give authority "media", path
            // "/external/audio/7" and scheme "content"; a value with fewer than three parts throws
            // ArrayIndexOutOfBoundsException.
            builder.authority(settings.getSoundUri().split("\\|")[0]);
            builder.encodedPath(settings.getSoundUri().split("\\|")[1]);
            builder.scheme(settings.getSoundUri().split("\\|")[2]);
            // MediaPlayer.create returns a player already prepared from the built Uri, so start
            // can follow directly.
            MediaPlayer mediaPlayer = MediaPlayer.create(this, builder.build());
            // A sound that can't be opened gives no player; a player is released once played.
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mediaPlayer.start();
            }

        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title is empty, so only the message text shows.
        builder.setTitle("")
                .setMessage(message);

        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ok is the only button, and it ends the activity.
                finish();
            }

        });

        AlertDialog welcomeScreen = builder.create();
        welcomeScreen.show();
    }
}
