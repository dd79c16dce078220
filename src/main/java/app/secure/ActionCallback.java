package app.secure;

/**
 * Called once the network is available.
 */
public interface ActionCallback {

    void onNetworkAvailable();

}
