/*
 * Lists stored messages newest first, each as "date:message:proximity", then marks them all as
 * viewed. Without a login it sends the user to LoginActivity with LogOut set and closes. When it
 * was opened from a notification, Back stops BeaconService and opens BrowserActivity with
 * updateOptionsMenu set instead of returning.
 */
package com.torleza.beacons.beacons.views;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torleza.beacons.beacons.R;
import com.torleza.beacons.beacons.configuration.AppConfig;
import com.torleza.beacons.beacons.data.DBHelper;
import com.torleza.beacons.beacons.data.Globals;
import com.torleza.beacons.beacons.entities.ShowMessage;
import com.torleza.beacons.beacons.services.BeaconService;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints all messages
 */


public class AlertActivity extends AppCompatActivity {

    DBHelper dbHelper = new DBHelper(this);

    private void updateColors() {

        if (getSupportActionBar() != null) {
            // droid_MainColor holds red, green and blue in indices 0 to 2.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(AppConfig.droid_MainColor[0], AppConfig.droid_MainColor[1], AppConfig.droid_MainColor[2])));
        }


    }
    @Override
    public void onBackPressed() {
        // AlertNotificationActivity.GoToMessagesActivity sets fromNotification when it opens this
        // screen.
        if (getIntent().getBooleanExtra("fromNotification", false)) {
            Intent service = new Intent(this, BeaconService.class);
            stopService(service);
            Intent i = new Intent(this, BrowserActivity.class);
            i.putExtra("updateOptionsMenu", true);
            startActivity(i);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Globals.logged) {


            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setLogo(R.mipmap.ic_launcher);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            updateColors();
            List<String> lst = new ArrayList<String>();

            List<ShowMessage> messages = dbHelper.GetShowedMessagesByDateDesc();

            // Declared outside the loop, so a proximity type other than 1 to 3 keeps the previous
            // message's label, or "" for the first message.
            String typeMessageString = "";
            for (ShowMessage showmsg : messages) {

                // 1) Immediate 2) NearOutbound 3) FarOutbound
                if (showmsg.getProximityType() == 1) {
                    typeMessageString = "Immediate";

                } else if (showmsg.getProximityType() == 2) {

                    typeMessageString = "NearOutbound";

                } else if (showmsg.getProximityType() == 3) {

                    typeMessageString = "FarOutbound";

                }

                // A message of type 2 becomes "<date>:<text>:NearOutbound".
                lst.add(showmsg.getDates() + ":" + showmsg.getMessage() + ":" + typeMessageString);
            }


            setContentView(R.layout.activity_alerts);
            ListView alertList = findViewById(R.id.list_alerts);
            alertList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, lst));
            // The list is built before this call, so it shows the messages as they were before
            // being marked viewed.
            new DBHelper(this).SetAllMessagesAsViewed();
        } else {
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("LogOut", true);
            startActivity(i);
            // Finishing removes this screen, so Back from login does not return to it.
            finish();
        }
    }
}
