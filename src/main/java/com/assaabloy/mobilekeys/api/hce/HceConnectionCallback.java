/*
 * Subscribes one listener at a time to HceConnectionEvent posts on the shared EventBus and turns
 * each event's type into the matching listener call. A second registerReceiver call replaces the
 * first listener, and unregisterReceiver must be called to stop delivery.
 */
package com.assaabloy.mobilekeys.api.hce;

import android.content.Context;

import app.secure.EventBus;

/**
 * Hands the library's NFC session events to the app's listener, on the main thread.
 */
public class HceConnectionCallback {
    private final EventBus eventBus;
    private EventBus.Subscriber subscriber;

    public HceConnectionCallback(Context context) {
        eventBus = EventBus.getInstance(context);
    }

    public void registerReceiver(final HceConnectionListener listener) {
        // Unregistering first stops a second registration from leaving the old subscriber on the
        // bus, where it would keep calling the previous listener.
        unregisterReceiver();
        subscriber = data -> {
            HceConnectionEvent event = (HceConnectionEvent) data;
            switch (event.getType()) {
                case OPENED:
                    listener.onHceSessionOpened();
                    break;
                case CLOSED:
                    listener.onHceSessionClosed(event.getReason());
                    break;
                // INFO and any other type land here and pass on the event's info type.
                default:
                    listener.onHceSessionInfo(event.getInfoType());
            }
        };
        eventBus.register(subscriber, HceConnectionEvent.class);
    }

    public void unregisterReceiver() {
        if (subscriber != null) {
            eventBus.unregister(subscriber, HceConnectionEvent.class);
            subscriber = null;
        }
    }
}
