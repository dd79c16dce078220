package standin;

import android.content.Context;

import java.util.Collections;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/**
 * Stand-in for the building's beacons and the phone's radio: a beacon seen with its major, minor,
 * measured power and signal strength, handed to the app's range notifiers for each region being
 * ranged, as AltBeacon does after a scan cycle.
 */
public final class BeaconsInRange {
    /** The proximity UUID the building's beacons advertise. */
    public static final String UUID = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";

    private BeaconsInRange() {
    }

    public static void seen(Context context, int major, int minor, int txPower, int rssi) {
        Beacon beacon = new Beacon.Builder().setId1(UUID).setId2(String.valueOf(major)).setId3(String.valueOf(minor))
                .setTxPower(txPower).setRssi(rssi).build();
        BeaconManager manager = BeaconManager.getInstanceForApplication(context);
        // Unmatched regions get no call here; AltBeacon would pass them an empty list.
        for (Region region : manager.getRangedRegions()) {
            if (region.matchesBeacon(beacon)) {
                for (RangeNotifier notifier : manager.getRangingNotifiers()) {
                    notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), region);
                }
            }
        }
    }
}
