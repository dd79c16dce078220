/*
 * Gives static helpers that start, foreground-start and stop this service through intents. It
 * turns the reader connection callbacks of its base class into ReaderConnectionEvent posts on the
 * shared event bus. The notification travels as an intent extra, and when it is present
 * onStartCommand promotes the service to the foreground with it. START_STICKY asks the system to
 * recreate the service after it is killed; the intent can then be null, and the service runs
 * without a notification.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import app.secure.BleService;
import app.secure.EventBus;

/**
 * The BLE scanning service: started and stopped by the reader connection controller, it tells
 * the app of each opening through the event bus.
 */
public class BleScanService extends BleService {
    private static final String EXTRA_NOTIFICATION = "notification";
    /**
     * One fixed id, so each foreground start shows and replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 0x5EE5;

    public static void startScanning(Context context) {
        context.startService(new Intent(context, BleScanService.class));
    }

    /** Scans as a foreground service, showing the notification while it runs. */
    public static void startForegroundScanning(Context context, Notification notification) {
        // Android expects a service started this way to call startForeground soon after;
        // onStartCommand does so only when the notification extra is non-null.
        context.startForegroundService(new Intent(context, BleScanService.class).putExtra(EXTRA_NOTIFICATION, notification));
    }

    public static void stopScanning(Context context) {
        context.stopService(new Intent(context, BleScanService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = intent == null ? null : intent.getParcelableExtra(EXTRA_NOTIFICATION);
        if (notification != null) {
            startForeground(NOTIFICATION_ID, notification);
        }
        return START_STICKY;
    }

    @Override
    public ReaderConnectionListener getReaderConnectionListener() {
        // Looks the bus up once for each listener built; each callback posts under
        // ReaderConnectionEvent.class, the key that ReaderConnectionCallback subscribes to.
        final EventBus eventBus = EventBus.getInstance(this);
        return new ReaderConnectionListener() {
            @Override
            public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
                eventBus.post(ReaderConnectionEvent.connectionOpened(reader, openingType), ReaderConnectionEvent.class);
            }

            @Override
            public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
                eventBus.post(ReaderConnectionEvent.connectionClosed(reader, openingResult), ReaderConnectionEvent.class);
            }

            @Override
            public void onReaderConnectionFailed(Reader reader, OpeningType openingType, OpeningStatus openingStatus) {
                eventBus.post(ReaderConnectionEvent.connectionFailed(reader, openingType, openingStatus), ReaderConnectionEvent.class);
            }
        };
    }
}
