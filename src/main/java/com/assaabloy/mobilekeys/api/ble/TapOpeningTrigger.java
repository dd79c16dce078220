package com.assaabloy.mobilekeys.api.ble;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Tap to open: a reader that offers proximity opening opens once the phone is held at it, that
 * is once its smoothed RSSI reaches TAP_RSSI. After a session the same reader waits COOL_DOWN_MS,
 * so one tap opens it once.
 */
public class TapOpeningTrigger extends OpeningTrigger {
    /**
     * Compared with rssi(): a reading of -55 can open, -56 cannot.
     */
    public static final int TAP_RSSI = -55;
    public static final long COOL_DOWN_MS = 3000;

    /**
     * Entries are never removed; there is one for each reader address that finished a session.
     */
    private final Map<String, Long> lastSessionEnd = new HashMap<>();

    public TapOpeningTrigger(Context context) {
    }

    @Override
    public OpeningType openingType() {
        return OpeningType.PROXIMITY;
    }

    @Override
    public boolean shouldOpen(Reader reader) {
        Long ended = lastSessionEnd.get(reader.address());
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes. A session
        // that ended at 10000 ms blocks that reader until 13000 ms.
        boolean coolingDown = ended != null && SystemClock.elapsedRealtime() - ended < COOL_DOWN_MS;
        return !coolingDown && reader.advertisementPackage.supportsOpeningType(OpeningType.PROXIMITY)
                && reader.rssi() >= TAP_RSSI;
    }

    @Override
    public void sessionFinished(String address, OpeningStatus status) {
        // Any status starts the cool-down, failures included.
        lastSessionEnd.put(address, SystemClock.elapsedRealtime());
    }
}
