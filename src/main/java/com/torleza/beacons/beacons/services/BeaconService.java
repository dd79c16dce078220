/*
 * Background Android service that ranges nearby beacons through the AltBeacon library and turns
 * each sighting into portal-driven actions. onStartCommand sets up the parser, the region and the
 * per-minor history, then binds the beacon manager. Once the manager connects,
 * onBeaconServiceConnect starts ranging, and each scan batch is queued onto a single-thread
 * executor. For beacons whose major matches the project id, didRangeBeaconsInRegion fetches the
 * beacon configuration, classifies the RSSI-derived distance as immediate, near or far, and picks
 * inbound or outbound message lists from the minor's previous proximity. It throttles these
 * against shown-message rows in the local database, then opens a door or shows a notification or
 * alert according to the stored settings.
 */
package com.torleza.beacons.beacons.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.widget.Toast;

import com.torleza.beacons.beacons.R;
import com.torleza.beacons.beacons.configuration.AppConfig;
import com.torleza.beacons.beacons.data.DBHelper;
import com.torleza.beacons.beacons.data.Globals;
import com.torleza.beacons.beacons.entities.AlertStyleTypes;
import com.torleza.beacons.beacons.entities.Beacons;
import com.torleza.beacons.beacons.entities.FarInbound;
import com.torleza.beacons.beacons.entities.FarOutbound;
import com.torleza.beacons.beacons.entities.Immediate;
import com.torleza.beacons.beacons.entities.NearInbound;
import com.torleza.beacons.beacons.entities.NearOutbound;
import com.torleza.beacons.beacons.entities.Settings;
import com.torleza.beacons.beacons.entities.ShowMessage;
import com.torleza.beacons.beacons.entities.beacon;
import com.torleza.beacons.beacons.entities.openDoor;
import com.torleza.beacons.beacons.views.AlertActivity;
import com.torleza.beacons.beacons.views.AlertNotificationActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/**
 * Implementing BeaconConsumer lets bind() call back into onBeaconServiceConnect, and implementing
 * RangeNotifier gives the executor wrapper a method to run.
 */
@SuppressWarnings("MissingPermission")
public class BeaconService extends Service implements BeaconConsumer, RangeNotifier
{
    /**
     * Passed to setForegroundScanPeriod before binding, so each ranging batch covers about six
     * seconds of scanning.
     */
    private static final long DEFAULT_SCAN_PERIOD_MS = 6000l;
    /**
     * Serves only as the region's unique id string, because the region is built with an empty
     * identifier list.
     */
    private static final String ALL_BEACONS_REGION = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";

    ShowMessage showMessage;

    BeaconManager beaconManager;
    Region region;
    /** Ranging results are handled here, off the main thread, as they wait for the portal's answers. */
    private final ExecutorService ranging = Executors.newSingleThreadExecutor();
    /**
     * Each batch the library delivers becomes one task on the single-thread executor, so batches
     * run one at a time and in arrival order. This wrapper is the notifier added in
     * onBeaconServiceConnect and removed in onDestroy.
     */
    private final RangeNotifier rangingInBackground = (beacons, rangedRegion) ->
            ranging.execute(() -> didRangeBeaconsInRegion(beacons, rangedRegion));
    private static final String CHANNEL_ID = "beacons";

    /**
     * Text that grows as notifications are sent: each type-2 notification puts its content and a
     * newline in front of the earlier text. onStartCommand resets it to a fixed starting value.
     */
    String msgNotification;
    /**
     * Set to true when the portal reply is null or its success field is not 1, and then the
     * sighting is skipped.
     */
    boolean errorParsing;

    /**
     * Previous proximity type per minor, searched linearly. It is read and updated only in
     * didRangeBeaconsInRegion and is replaced by an empty list on every start command.
     */
    List<LastProximityByMinorDTO> lastProximityByMinor;
    /**
     * One entry per minor, added the first time that minor completes processing, then updated in
     * place.
     */
    class LastProximityByMinorDTO {

        public int Minor;
        public int LastProximity;
        public LastProximityByMinorDTO(int minor,int lastProximity)
        {
            this.Minor = minor;
            this.LastProximity = lastProximity;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Not a binded service
        return null;
    }

    /**
     * Runs on each start request, re-creating the region and per-minor history before detection
     * starts. The result comes from the base Service implementation.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        msgNotification = "message";

        beaconManager = BeaconManager.getInstanceForApplication(this);
        // The layout matches frames whose bytes 2-3 are 0x0215, with a 16-byte id1 at bytes 4-19,
        // a two-byte id2 (major) at 20-21, a two-byte id3 (minor) at 22-23, and the calibrated
        // power at byte 24.
        beaconManager
                .getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        ArrayList<Identifier> identifiers = new ArrayList<>();
        // No identifiers are set, so the region does not filter by UUID, major or minor; filtering
        // by major happens in didRangeBeaconsInRegion.
        region = new Region(ALL_BEACONS_REGION, identifiers);

        lastProximityByMinor = new ArrayList<>();

        prepareDetection();

        return super.onStartCommand(intent, flags, startId);
    }

    //Regresa el ProximityType |0-No Range| 1-Immediate | 2-Near | 3-Far |
    private int CheckProximityType(double distance)
    {
        int ProximityType = 0;
        if (distance < 10) {
            ProximityType = 1;
        }
        else if (distance >= 10 && distance < 30)
        {
            ProximityType = 2;
        }
        else if (distance >= 30) {
            ProximityType = 3;
        }
        return ProximityType;
    }

    //Regresa Si ya se puede Mostrar el mensaje o no
    private boolean CheckProximityWait(int ProximityType, int Wait)
    {
        DBHelper db = new DBHelper(this);
        List<ShowMessage> showedMessages = db.GetLastShowedMessageByDistance(ProximityType);
        boolean canOpenMessage = false;
        Date dCurrent = new Date();
        // The stored format keeps only minutes, so the time since a message counts from the start of
        // the minute it was saved in.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        if(showedMessages == null || showedMessages.size() == 0)
        {
            canOpenMessage = true;
        }
        else
        {
            try {
                // Only the first row returned is compared.
                Date dLastShowed = dateFormat.parse(showedMessages.get(0).getDates());

                // Wait is in seconds, as the beacon's period is.
                if ((dCurrent.getTime() - dLastShowed.getTime()) / 1000 > Wait) {
                    canOpenMessage = true;
                }
            }catch (Exception ex)
            {
                // If the date cannot be parsed, canOpenMessage stays false, so the message is held
                // back.
                ex.printStackTrace();
            }
        }

        return canOpenMessage;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void OpenDoor(String doorID)
    {
        OpenDoor(doorID,false);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void OpenDoor(String doorID, boolean IsRetry)
    {
        openDoor openDoorResult;
        BeaconsService beaconsService = new BeaconsService(this);
        openDoorResult = beaconsService.OpenDoor(doorID);
        if(openDoorResult.Success == -1 && !IsRetry)
            OpenDoor(doorID,true);
        if(openDoorResult.Success == -1 && IsRetry)
        {
            ShowNotification("openDoor is not responding!",2);
        }
        else if(openDoorResult.Success == 0)
        {
            ShowNotification("openDoor cannot be opened at this time!. Please contact the Management Office for further information.", 2);
        }
        else if (openDoorResult.Success == 1)
        {
            ShowNotification("Welcome to !", 2);
        }
    }

    /**
     * Shared builder, recreated each time ShowNotification runs with notifications enabled, so no
     * settings carry over between notifications.
     */
    Notification.Builder builder;
    /**
     * Counts type-1 and type-2 sends for the service's lifetime. Only the very first type-1 send
     * takes the picture style; later ones take the text style.
     */
    int countNotifications;
    @SuppressLint("ResourceAsColor")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void ShowNotification(String content, int type)
    {
        DBHelper db = new DBHelper(this);
        List<Settings> settings = db.GetSettings();
        // Needs at least one settings row, because get(0) is read throughout.
        if(settings.get(0).getActiveNotification()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On Android 8 and later, the channel must exist before the builder is tied to
                    // it. Creating it again with the same id does not add a second channel.
                    getSystemService(NotificationManager.class).createNotificationChannel(
                            new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                    builder = new Notification.Builder(this, CHANNEL_ID);
                } else {
                    builder = new Notification.Builder(this);
                }
                builder.setContentTitle("");
                builder.setSmallIcon(R.drawable.ic_bar_icon);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The Both style sets showAsBar and showAsAlert together.
            boolean showAsBar = settings.get(0).getNotificationAlertStyle() == AlertStyleTypes.Normal.getValue() || settings.get(0).getNotificationAlertStyle() == AlertStyleTypes.Both.getValue();
            boolean showAsAlert = settings.get(0).getNotificationAlertStyle() == AlertStyleTypes.Alert.getValue() || settings.get(0).getNotificationAlertStyle() == AlertStyleTypes.Both.getValue();

            boolean sendOK = false;
            try {
                if (type == 1) {
                    if (countNotifications == 0) {
                        if (showAsBar) {
                            Notification.BigPictureStyle s = new Notification.BigPictureStyle();
                            BitmapFactory.Options options = new BitmapFactory.Options();

                            builder.setContentTitle("");
                            builder.setSmallIcon(R.drawable.ic_bar_icon);
                            options.inSampleSize = 2;
                            byte[] buf = null;
                            s.bigPicture(buf != null && buf.length > 0 ? BitmapFactory.decodeByteArray(buf, 0, buf.length) : BitmapFactory.decodeResource(getResources(), R.drawable.ic_bar_icon));
                            builder.setStyle(s);
                        }
                    }
                    else
                    {
                        // Later type-1 sends put a fixed label line in front of the accumulated
                        // text.
                        msgNotification = "(iconodecamara) " + "imagen" + "\n" + msgNotification;
                        if (showAsBar) {
                            Notification.BigTextStyle s = new Notification.BigTextStyle();
                            s.bigText(msgNotification);
                            builder.setStyle(s);
                        }
                    }
                    // The count goes up even when showAsBar is false, so the picture branch is
                    // used only once per service lifetime.
                    countNotifications++;
                    sendOK = true;
                }
                else
                {
                    if (type == 2) {
                        msgNotification = content + "\n" + msgNotification;
                        if (showAsBar) {
                            Notification.BigTextStyle s = new Notification.BigTextStyle();
                            s.bigText(msgNotification);
                            builder.setStyle(s);
                        }
                        countNotifications++;
                        sendOK = true;
                    }
                }
            }catch(Exception ex) {

            }
            if (sendOK) {
                if (showAsBar) {
                    // DEFAULT_ALL marks that no default has been chosen yet
                    int notificationDefaults = Notification.DEFAULT_ALL;

                    // Vibrate plus sound gives DEFAULT_VIBRATE | DEFAULT_SOUND, sound alone gives
                    // DEFAULT_SOUND, and neither leaves the builder's defaults untouched.
                    if (settings.get(0).getActiveVibrate()) {
                        notificationDefaults = Notification.DEFAULT_VIBRATE;
                    }
                    if (settings.get(0).getActiveSound()) {
                        if (notificationDefaults == Notification.DEFAULT_ALL) {
                            notificationDefaults = Notification.DEFAULT_SOUND;
                        } else {
                            notificationDefaults = notificationDefaults | Notification.DEFAULT_SOUND;
                        }
                    }
                    if (notificationDefaults != Notification.DEFAULT_ALL) {
                        builder.setDefaults(notificationDefaults);
                    }

                    Intent intentNotification = null;

                    if (settings.get(0).getActiveSound()) {
                        Uri.Builder builderUri = new Uri.Builder();
                        // SoundUri is stored as "authority|path|scheme".
                        builderUri.authority(settings.get(0).getSoundUri().split("\\|")[0]);
                        builderUri.encodedPath(settings.get(0).getSoundUri().split("\\|")[1]);
                        builderUri.scheme(settings.get(0).getSoundUri().split("\\|")[2]);
                        builder.setSound(builderUri.build());
                    }

                    // Tapping opens AlertActivity with fromNotification set to true, and the
                    // parent stack declared for AlertActivity is placed beneath it.
                    intentNotification = new Intent(this, AlertActivity.class);
                    intentNotification.putExtra("fromNotification", true);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addParentStack(AlertActivity.class);
                    stackBuilder.addNextIntent(intentNotification);
                    // FLAG_ONE_SHOT lets the pending intent fire only once, and FLAG_IMMUTABLE
                    // stops receivers from altering its intent.
                    PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
                    );

                    builder.setContentIntent(pendingIntent);
                    builder.setAutoCancel(true);

                    /*IMPORTANT NOTIFICATION_IDENTIFIER means in this case
                    that we are going to have only one instance of the notification in the notification_bar
                     therefore there will be not notification stack for the same application
                     */
                    Notification notification = builder.build();
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Reusing one id replaces the earlier notification. Because msgNotification
                    // accumulates, earlier texts still appear inside the replacement.
                    int NOTIFICATION_IDENTIFIER = 676;//simple-Identifier
                    notificationManager.notify(NOTIFICATION_IDENTIFIER, notification);
                }
                if(showAsAlert) {
                    // A service is not an activity context, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK. The activity receives the whole accumulated text.
                    Intent alertNotification = new Intent(this, AlertNotificationActivity.class);
                    alertNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    alertNotification.putExtra("data",msgNotification);
                    startActivity(alertNotification);
                }
            }
        }
    }

    /**
     * Detection starts only when Bluetooth is already enabled; otherwise this call does not start
     * it.
     */
    private void prepareDetection()
    {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled()) {
            startDetectingBeacons();
        } else {
            Intent intentBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        }
    }
    /**
     * bind() leads to onBeaconServiceConnect once the library's service is connected, so the scan
     * period is set before binding.
     */
    private void startDetectingBeacons()
    {
        // Periodo de escaneo en milisegundos
        beaconManager.setForegroundScanPeriod(DEFAULT_SCAN_PERIOD_MS);
        beaconManager.bind(this);
    }
    /**
     * Ranging can start only after the manager connects, and it uses the region built in
     * onStartCommand.
     */
    @Override
    public void onBeaconServiceConnect() {
        try {
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        beaconManager.addRangeNotifier(rangingInBackground);
    }

    /**
     * Removing the notifier and unbinding first stops new batches from being queued. shutdown()
     * then lets any queued batch finish while refusing new tasks.
     */
    @Override
    public void onDestroy() {
        if (beaconManager != null) {
            beaconManager.removeRangeNotifier(rangingInBackground);
            beaconManager.unbind(this);
        }
        ranging.shutdown();
        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void didRangeBeaconsInRegion(Collection<org.altbeacon.beacon.Beacon> collection, Region region)
    {
        Beacons beacons = new Beacons();
        DBHelper db = new DBHelper(this);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");

        if(collection.size() > 0)
        {
            //Beacon Service API Resource
            for (Beacon altBeacon : collection)
            {
                // Only beacons whose major is the project id are handled; all others are ignored.
                if (altBeacon.getId2().toString().equals(String.valueOf(AppConfig.ProjectID)))
                {
                    // The portal is queried again for every matching beacon in every batch, and
                    // the reply is also kept in Globals.beacons.
                    Globals.beacons = new BeaconsService(this).getBeaconsEP();

                    beacons = Globals.beacons;

                    errorParsing = !(beacons != null && beacons.success == 1);
                    if (!errorParsing) {
                        if (beacons != null && beacons.BeaconList != null) {
                            List<String> messages = new ArrayList<>();
                            List<Integer> actionType = new ArrayList<>();


                            int major = altBeacon.getId2().toInt();
                            int minor = altBeacon.getId3().toInt();
                            beacon objBeacon = null;

                            // The minor is compared as a string, and the last configuration entry
                            // with that minor wins.
                            for (beacon objBeaconItem : beacons.BeaconList)
                            {
                                if(String.valueOf(objBeaconItem.minor).equals(altBeacon.getId3().toString()))
                                    objBeacon = objBeaconItem;
                            }
                            int lastProximity = -1;
                            // Stays -1 for a minor not yet recorded, which later selects the
                            // inbound lists.
                            for (LastProximityByMinorDTO lastProximityByMinorDTO : lastProximityByMinor)
                            {
                                lastProximity = lastProximityByMinorDTO.Minor == minor ? lastProximityByMinorDTO.LastProximity : lastProximity;
                            }

                            if (objBeacon != null && !errorParsing) {

                                // Example: txPower -59 and rssi -79 give 10^(20/20) = 10, which
                                // CheckProximityType counts as near.
                                double range = getPosition(altBeacon.getRssi(), altBeacon.getTxPower());

                                int ProximityType = CheckProximityType(range);
                                try {
                                    Date dCurrent = new Date();

                                    // The throttle uses the first entry's wait, or 30 seconds when
                                    // the list is empty or that wait is 0. For example, a wait of
                                    // 0 gives 30.
                                    if (ProximityType == 1 && CheckProximityWait(ProximityType, objBeacon.immediate.size() == 0 ? 30 : objBeacon.immediate.get(0).getWait() == 0 ? 30 : objBeacon.immediate.get(0).getWait())) {
                                        for(Immediate objImmediate: objBeacon.immediate)
                                        {
                                            List<ShowMessage> showedMessages = db.GetShowedMessageByMessage(objImmediate.getContent(), minor,ProximityType);

                                            ShowMessage showedMessage = null;
                                            if(showedMessages.size() > 0)
                                                showedMessage = showedMessages.get(0);
                                            // An entry is skipped when its processed flag is
                                            // non-null and not "0", or when the same content for
                                            // this minor and type was saved within period seconds.
                                            // For example, a save 90 seconds ago with a period of
                                            // 120 is skipped. A null flag never skips.
                                            if (objImmediate.getImmediateProcessed() != null && (objImmediate.getImmediateProcessed().equals("0") == false || (showedMessage != null && (Math.abs(dCurrent.getTime() - (showedMessage == null ? dCurrent.getTime() : dateFormat.parse(showedMessage.getDates()).getTime())) / 1000) <= objBeacon.period))) {
                                                continue;
                                            }

                                            messages.add(objImmediate.getContent());
                                            actionType.add(objImmediate.getType());

                                            // Updates the existing row when one was found,
                                            // otherwise inserts a new one, storing the entry's own
                                            // wait.
                                            saveMessage(objImmediate.getContent(), minor, ProximityType, showedMessage == null ? 0 : showedMessage.getId(),objImmediate.getWait());

                                        }
                                    }

                                    else if(ProximityType == 2)
                                    {
                                        // Near after immediate counts as outbound.
                                        if (lastProximity == 1 && CheckProximityWait(2, objBeacon.nearOutbound.size() == 0 ? 30 : objBeacon.nearOutbound.get(0).getWait() == 0 ? 30 : objBeacon.nearOutbound.get(0).getWait()))
                                        {
                                            for (NearOutbound objNearOutbound : objBeacon.nearOutbound) {
                                                List<ShowMessage> showedMessages = db.GetShowedMessageByMessage(objNearOutbound.getContent(),minor,2);
                                                ShowMessage showedMessage = null;
                                                if(showedMessages.size() > 0)
                                                    showedMessage = showedMessages.get(0);
                                                if (objNearOutbound.getNearOutboundProcessed() != null && (objNearOutbound.getNearOutboundProcessed().equals("0") == false || (showedMessage != null && (Math.abs(dCurrent.getTime() - (showedMessage == null ? dCurrent.getTime() : dateFormat.parse(showedMessage.getDates()).getTime())) / 1000) <= objBeacon.period))) {
                                                    continue;
                                                }

                                                messages.add(objNearOutbound.getContent());
                                                actionType.add(objNearOutbound.getType());

                                                saveMessage(objNearOutbound.getContent(), minor, 2, showedMessage == null ? 0 : showedMessage.getId(),objNearOutbound.getWait());
                                                ProximityType = 2;
                                            }
                                        }
                                        else if (CheckProximityWait(2, objBeacon.nearInbound.size() == 0 ? 30 : objBeacon.nearInbound.get(0).getWait() == 0 ? 30 : objBeacon.nearInbound.get(0).getWait()))
                                        {
                                            for (NearInbound objNearInbound : objBeacon.nearInbound) {
                                                List<ShowMessage> showedMessages = db.GetShowedMessageByMessage(objNearInbound.getContent(), minor,2);
                                                ShowMessage showedMessage = null;
                                                if(showedMessages.size() > 0)
                                                    showedMessage = showedMessages.get(0);
                                                if (objNearInbound.getNearInboundProcessed() != null && (objNearInbound.getNearInboundProcessed().equals("0") == false || (showedMessage != null && (Math.abs(dCurrent.getTime() - (showedMessage == null ? dCurrent.getTime() : dateFormat.parse(showedMessage.getDates()).getTime())) / 1000) <= objBeacon.period))) {
                                                    continue;
                                                }

                                                messages.add(objNearInbound.getContent());
                                                actionType.add(objNearInbound.getType());

                                                saveMessage(objNearInbound.getContent(), minor,2, showedMessage == null ? 0 : showedMessage.getId(),objNearInbound.getWait());
                                                ProximityType = 2;
                                            }
                                        }
                                    }
                                    else if(ProximityType == 3)
                                    {
                                        // Far after immediate or near counts as outbound; any
                                        // other history uses the inbound list.
                                        if((lastProximity == 1 || lastProximity == 2) && CheckProximityWait(3, objBeacon.farOutbound.size() == 0 ? 30 : objBeacon.farOutbound.get(0).getWait() == 0 ? 30 : objBeacon.farOutbound.get(0).getWait()))
                                        {
                                            for(FarOutbound objFarOutbound:objBeacon.farOutbound) {
                                                List<ShowMessage> showedMessages = db.GetShowedMessageByMessage(objFarOutbound.getContent(), minor,3);

                                                ShowMessage showedMessage = null;
                                                if(showedMessages.size() > 0)
                                                    showedMessage = showedMessages.get(0);

                                                if (objFarOutbound.getFarOutboundProcessed() != null && (objFarOutbound.getFarOutboundProcessed().equals("0") == false || (showedMessage != null && (Math.abs(dCurrent.getTime() - (showedMessage == null ? dCurrent.getTime() : dateFormat.parse(showedMessage.getDates()).getTime())) / 1000) <= objBeacon.period))) {
                                                    continue;
                                                }

                                                messages.add(objFarOutbound.getContent());
                                                actionType.add(objFarOutbound.getType());
                                                saveMessage(objFarOutbound.getContent(), minor,3, showedMessage == null ? 0 : showedMessage.getId(),objFarOutbound.getWait());
                                                ProximityType = 3;
                                            }
                                        }
                                        else if (CheckProximityWait(3, objBeacon.farInbound.size() == 0 ? 30 : objBeacon.farInbound.get(0).getWait() == 0 ? 30 : objBeacon.farInbound.get(0).getWait()))
                                        {
                                            for (FarInbound objFarInbound:objBeacon.farInbound)
                                            {
                                                List<ShowMessage> showedMessages = db.GetShowedMessageByMessage(objFarInbound.getContent(), minor,3);
                                                ShowMessage showedMessage = null;
                                                if(showedMessages.size() > 0)
                                                    showedMessage = showedMessages.get(0);

                                                if (objFarInbound.getFarInboundProcessed() != null && (objFarInbound.getFarInboundProcessed().equals("0") == false || (showedMessage != null && (Math.abs(dCurrent.getTime() - (showedMessage == null ? dCurrent.getTime() : dateFormat.parse(showedMessage.getDates()).getTime())) / 1000) <= objBeacon.period))) {
                                                    continue;
                                                }

                                                messages.add(objFarInbound.getContent());
                                                actionType.add(objFarInbound.getType());

                                                saveMessage(objFarInbound.getContent(), minor,3, showedMessage == null ? 0 : showedMessage.getId(),objFarInbound.getWait());
                                                ProximityType = 3;
                                            }
                                        }
                                    }
                                    // ProximityType is never -1 at this point, so the last
                                    // proximity is always recorded.
                                    if (ProximityType != -1) {
                                        // Updates the minor's entry when one exists, otherwise
                                        // appends a new one, so the next batch can tell inbound
                                        // from outbound.
                                        int lpMinor = 0;
                                        for (LastProximityByMinorDTO lastProximityByMinorDTO : lastProximityByMinor)
                                        {
                                            if(lastProximityByMinorDTO.Minor == minor)
                                            {
                                                lastProximityByMinorDTO.LastProximity = ProximityType;
                                                lpMinor = 1;
                                            }
                                        }
                                        if(lpMinor == 0)
                                        {
                                            lastProximityByMinor.add(new LastProximityByMinorDTO(minor,ProximityType));
                                        }

                                        // Both lists are filled in pairs, so index i in one
                                        // matches index i in the other.
                                        if (messages.size() > 0 && actionType.size() > 0)
                                        {
                                            for (int i = 0; i < messages.size(); i++)
                                            {
                                                // For action type 5, the content is treated as the
                                                // door id sent to the portal.
                                                if (actionType.get(i) == 5) {
                                                    OpenDoor(messages.get(i));
                                                }
                                                else {
                                                     // All other types are passed through as the
                                                     // notification type; only 1 and 2 produce output.
                                                     ShowNotification(messages.get(i), actionType.get(i));
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Date parse failures, and any exception thrown while opening
                                    // a door or showing a notification, end up here. The minor's
                                    // proximity is left unrecorded if the failure came before the
                                    // update.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Stamps the row with the current time to the minute and marks it as not shown. A non-zero
     * messageID updates that row; 0 inserts a new one. It always returns false.
     */
    private boolean saveMessage(String message, int minor, int proxyDistance, int messageID, int wait)
    {
        DBHelper db = new DBHelper(this);
        ShowMessage messageToSave = new ShowMessage();

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        messageToSave.setDates(dateFormat.format(new Date()));
        messageToSave.setMessage(message);
        messageToSave.setMinor(minor);
        messageToSave.setProximityType(proxyDistance);
        messageToSave.setShowed(false);
        messageToSave.setWait(wait);
        if (messageID != 0) {
            messageToSave.setId(messageID);
            db.UpdateShowedMessage(messageToSave);
        }
        else
            db.AddShowedMessage(messageToSave);
        return  false;
    }

    double getPosition(int rssi,        // RSSI = txPower - 10 * n * lg(d)
                              int txPower     // n = 2 (in free space)

    ) {
        // With a path-loss exponent of 2, txPower -59 and rssi -89 give 10^(30/20), about 31.6,
        // which CheckProximityType counts as far.
        return Math.pow(10d, ((double) txPower - rssi) / (10d * 2));
    }

    /**
     * Shows a long toast centred on the screen.
     */
    private void showToastMessage(String message)
    {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
