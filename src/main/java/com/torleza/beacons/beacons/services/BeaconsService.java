/*
 * Android service that scans for beacons through BeaconManager and also serves as a helper that
 * calls the beacon portal synchronously. OpenDoor and getBeaconsEP load the Settings rows into the
 * shared settings field. When the stored portal base URL is empty, they fetch it first through
 * UpdateBeaconsBaseURL, then append a fixed path and query and parse the XML reply with Simple
 * XML. UpdateBeaconsBaseURL reads and writes settings.get(0), so the settings field must be loaded
 * before it is called. getBeaconsEP keeps its result in Globals.beacons, while OpenDoor returns a
 * new openDoor object.
 */
package com.torleza.beacons.beacons.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.torleza.beacons.beacons.data.DBHelper;
import com.torleza.beacons.beacons.data.Globals;
import com.torleza.beacons.beacons.entities.Beacons;
import com.torleza.beacons.beacons.entities.GETURL;
import com.torleza.beacons.beacons.entities.Settings;
import com.torleza.beacons.beacons.entities.openDoor;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Response;

public class BeaconsService extends Service implements BeaconConsumer {
    public static final String TAG = "Log";
    /**
     * Settings rows loaded from DBHelper, shared with UpdateBeaconsBaseURL, which changes the
     * first row in place and saves it.
     */
    List<Settings> settings;
    Region monitoringRegion;
    Region rangingRegion;
    private BeaconManager beaconManager;
    Beacons beacons;
    Context context;
    Notification.Builder builder;
    String msgNotification;
    int countNotifications;
    boolean errorParsing = false;

    openDoor openDoorResponse;

    public BeaconsService() {
    }

    /** Makes the portal calls for another component, through that component's context. */
    public BeaconsService(Context context) {
        // Attaching the context lets DBHelper(this) and getBaseContext work for an instance the
        // system did not start.
        attachBaseContext(context);
    }


    public openDoor OpenDoor(String relayID) {


        // Starts empty, so a failed call or parse returns an openDoor whose StatusCode is not
        // "200".
        openDoorResponse = new openDoor();


        AuthService apiService = new RestClient().establecerConexionRestApi();
        DBHelper dbHelper = new DBHelper(this);
        this.settings = dbHelper.GetSettings();
        Settings settings = this.settings.get(0);
        String userID = dbHelper.GetCurrentUser().get(0).getUserId();
        // An empty base URL is fetched and saved first, then the row is read again from the
        // database.
        if (settings.getBeaconsBaseURL().equals("")) {
            UpdateBeaconsBaseURL();
            settings = dbHelper.GetSettings().get(0);
        }
        String serviceUrlFormat = "%smodules/beacons/openDoor.aspx?relayID=%s&userID=%s";

        // The path is appended directly to the base URL, so the base must end with a slash: base
        // "B/", relay "7" and user "42" give
        // "B/modules/beacons/openDoor.aspx?relayID=7&userID=42".
        String URLApi = String.format(serviceUrlFormat, settings.getBeaconsBaseURL(), relayID,userID);

        Call<okhttp3.ResponseBody> call = apiService.openDoor(URLApi);

        // Called off the main thread, so the answer is awaited and returned.
        try {
            Response<okhttp3.ResponseBody> response = call.execute();
            try {
                // Retrofit gives a null body for a non-success HTTP status; the resulting
                // exception is caught below like a parse failure, leaving the empty response.
                StringReader targetReader = new StringReader(response.body().string());
                Serializer serializer = new Persister();
                openDoorResponse = serializer.read(openDoor.class, targetReader);
                // StatusCode marks a reply that parsed, not the HTTP status of the response.
                openDoorResponse.StatusCode = "200";
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return openDoorResponse;
    }

    /**
     * Stores the URL from the portal in the first Settings row; an IOException is only logged,
     * leaving the URL unchanged.
     */
    public void UpdateBeaconsBaseURL() {


        AuthService apiService = new RestClient().establecerConexionRestApi();
        Call<GETURL> call = apiService.getURL();
        try {
            Response<GETURL> response = call.execute();
            GETURL resp = response.body();
            settings.get(0).setBeaconsBaseURL(resp.url);
            DBHelper dbHelper = new DBHelper(BeaconsService.this.getBaseContext());
            dbHelper.UpdateSettings(settings.get(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public Beacons getBeaconsEP() {


        AuthService apiService = new RestClient().establecerConexionRestApi();

        DBHelper dbHelper = new DBHelper(this);
        settings = dbHelper.GetSettings();

        // UpdateBeaconsBaseURL changes settings.get(0) in place, so the URL is read from this same
        // list below without a reload.
        if (settings.get(0).getBeaconsBaseURL().equals("")) {
            UpdateBeaconsBaseURL();
        }
        // The flag value is the current time in this pattern, so it differs between calls made in
        // different seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyymmddHHmmss", Locale.getDefault());
        String currentDateAndTime = sdf.format(new Date());
        String serviceUrlFormat = "%smodules/beacons/getBeacons.aspx?withData=1&flag=%s";

        String URLApi = String.format(serviceUrlFormat, settings.get(0).getBeaconsBaseURL(), currentDateAndTime);
        try {
            Call<ResponseBody> call = apiService.getBeacons(URLApi);
            Response<ResponseBody> response = call.execute();
            try {
                StringReader targetReader = new StringReader(response.body().string());
                Serializer serializer = new Persister();
                // The parsed list replaces Globals.beacons; if the call or parse fails, whatever
                // Globals.beacons held before is returned.
                Globals.beacons = serializer.read(Beacons.class, targetReader);
                Globals.beacons.statusCode = "200";
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Globals.beacons;
    }

    @Override
    public void onBeaconServiceConnect() {
        // The parser is added before binding, so scanning decodes beacons in this layout.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
        beaconManager.bind(this);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (beaconManager != null) {
            beaconManager.unbind(this);
        }
    }





    /**
     * Pairs a minor value with a last-proximity value.
     */
    class LastProximityByMinorDTO {

        public int Minor;
        public int LastProximity;

        public LastProximityByMinorDTO(int Minor, int LastProximity) {
            this.Minor = Minor;
            this.LastProximity = LastProximity;

        }
    }
}
