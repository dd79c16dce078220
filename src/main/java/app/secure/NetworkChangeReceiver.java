/*
 * Serves as a TaskQueue that waits for connectivity. submit registers this receiver for
 * connectivity-change broadcasts and stores one listener. Each broadcast that arrives while a
 * connected network exists calls that listener's onNetworkAvailable, and cancelAll unregisters and
 * drops it.
 */
package app.secure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkChangeReceiver extends BroadcastReceiver implements TaskQueue {

    private final static Logger LOG = LoggerFactory.getLogger(NetworkChangeReceiver.class);

    private final Context context;
    private ActionCallback listener;

    public NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void submit(ActionCallback task) {
        LOG.debug("register: {}", task.getClass().getSimpleName());
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(this, filter);
        // A later submit replaces the previous listener; only one listener is ever notified.
        this.listener = task;
    }

    @Override
    public void cancelAll() {
        LOG.debug("unregister");
        context.unregisterReceiver(this);
        // With the listener cleared, any broadcast still delivered is ignored by the null check in
        // onReceive.
        this.listener = null;
    }

    @Override
    public boolean isNetworkAvailable() {
        final ConnectivityManager manager = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = manager.getActiveNetworkInfo();
        // No active network gives false; otherwise the network must be both available and
        // connected.
        return ni != null && ni.isAvailable() && ni.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The current network state is re-checked instead of read from the intent, so broadcasts
        // reporting a lost connection notify no one.
        if (this.listener != null && this.isNetworkAvailable()) {
            LOG.debug("Network became available");
            this.listener.onNetworkAvailable();
        }
    }
}
