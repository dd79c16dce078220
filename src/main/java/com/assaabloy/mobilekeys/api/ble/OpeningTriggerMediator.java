/*
 * Keeps the triggers in a copied array, plus a scanner reference and a started flag. create
 * attaches the scanner, start and stop switch whether sightings are judged, and destroy clears
 * both. scanReceived asks the triggers in array order and the first that wants to open wins, while
 * sessionFinished goes to every trigger. The methods that touch this state are synchronized on the
 * mediator, so each trigger's shouldOpen and sessionFinished run under its lock.
 */
package com.assaabloy.mobilekeys.api.ble;

import java.util.Collections;
import java.util.List;

/**
 * Asks the configured opening triggers, in order, about each reader seen while scanning runs, and
 * passes the app's own openings to the scanner.
 */
public class OpeningTriggerMediator {
    private final OpeningTrigger[] triggers;
    private BleScanner scanner;
    private boolean started;

    public OpeningTriggerMediator(OpeningTrigger[] triggers) {
        // Later changes to the caller's array cannot change which triggers run or their order.
        this.triggers = triggers.clone();
    }

    public synchronized void create(BleScanner bleScanner) {
        scanner = bleScanner;
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
    }

    public synchronized void destroy() {
        started = false;
        scanner = null;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public void readersInRange() {
    }

    public void noReadersInRange() {
    }

    public synchronized OpeningTriggerAction scanReceived(Reader reader) {
        if (started) {
            // With the triggers [tap, other], a true from tap gives OPEN with PROXIMITY and other
            // is never asked; when stopped, every reader gets NONE.
            for (OpeningTrigger trigger : triggers) {
                if (trigger.shouldOpen(reader)) {
                    return OpeningTriggerAction.openReader(reader, trigger.openingType());
                }
            }
        }
        return OpeningTriggerAction.noAction(reader);
    }

    public synchronized void sessionFinished(String address, OpeningStatus status, OpeningType openingType) {
        for (OpeningTrigger trigger : triggers) {
            trigger.sessionFinished(address, status);
        }
    }

    public synchronized List<Reader> listReaders() {
        // Before create or after destroy the list is empty, and openReader below does nothing.
        return scanner == null ? Collections.<Reader>emptyList() : scanner.listReaders();
    }

    public synchronized void openReader(Reader reader, OpeningType openingType) {
        if (scanner != null) {
            scanner.open(reader, openingType);
        }
    }
}
