package app.secure;

import android.content.Context;

/**
 * The BLE step of the local-storage migration. BLE settings are kept in PropertyStore's
 * preferences already, so there is nothing to move and the step always passes.
 */
public class BleStep implements Migration {
    private final Context context;

    public BleStep(Context context) {
        this.context = context;
    }

    /**
     * Nothing is read or moved, so the step always succeeds.
     */
    @Override
    public boolean migrate() {
        return true;
    }
}
