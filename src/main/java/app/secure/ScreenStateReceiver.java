package app.secure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen comes on, so a scan held back while it was off can start.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    public interface Listener {
        void onEnable();
    }

    private final Listener listener;
    private final Context context;
    /**
     * Keeps refresh and reset from registering twice or unregistering when not registered.
     * Android's unregisterReceiver throws IllegalArgumentException for the latter.
     */
    private boolean registered;

    public ScreenStateReceiver(Listener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /** Listens for the screen coming on. */
    public void refresh() {
        if (!registered) {
            // Registered at runtime because Android does not deliver ACTION_SCREEN_ON to receivers
            // declared in the manifest.
            context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_ON));
            registered = true;
        }
    }

    /** Stops listening. */
    public void reset() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter admits only screen-on, so every intent here is taken as that.
        listener.onEnable();
    }
}
