/*
 * Subscribes one listener at a time to ReaderConnectionEvent posts on the event bus, and hands
 * each event to the listener method that matches its type.
 */
package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;

import app.secure.EventBus;

/**
 * Hands the library's reader connection events to the app's listener, on the main thread.
 */
public class ReaderConnectionCallback {
    private final EventBus eventBus;
    private EventBus.Subscriber subscriber;

    public ReaderConnectionCallback(Context context) {
        eventBus = EventBus.getInstance(context);
    }

    public void registerReceiver(final ReaderConnectionListener listener) {
        // Registering again first drops the previous subscriber, so only the newest listener hears
        // events and none is registered twice.
        unregisterReceiver();
        subscriber = data -> {
            ReaderConnectionEvent event = (ReaderConnectionEvent) data;
            switch (event.getEventType()) {
                case CONNECTION_OPENED:
                    listener.onReaderConnectionOpened(event.getReader(), event.getOpeningType());
                    break;
                case CONNECTION_CLOSED:
                    listener.onReaderConnectionClosed(event.getReader(), event.getOpeningResult());
                    break;
                // Any type other than opened or closed is delivered as a failure, with the event's
                // opening type and status.
                default:
                    listener.onReaderConnectionFailed(event.getReader(), event.getOpeningType(), event.getOpeningStatus());
            }
        };
        eventBus.register(subscriber, ReaderConnectionEvent.class);
    }

    public void unregisterReceiver() {
        if (subscriber != null) {
            eventBus.unregister(subscriber, ReaderConnectionEvent.class);
            subscriber = null;
        }
    }
}
