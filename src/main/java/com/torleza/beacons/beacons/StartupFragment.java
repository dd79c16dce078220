/*
 * Runs the mobile keys application startup when its host activity is created. The host must
 * implement MobileKeysApiFacade, and the fragment passes itself as the SDK callback. On success it
 * tells the host through onStartUpComplete. On failure it shows an error snackbar, with a retry
 * action that runs startup again.
 */
package com.torleza.beacons.beacons;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.torleza.beacons.beacons.Interfaces.MobileKeysApiFacade;
import com.torleza.beacons.beacons.views.KeysActivity;

public class StartupFragment extends Fragment implements MobileKeysCallback {
    private static final String TAG = StartupFragment.class.getName();

    private MobileKeysApiFacade mobileKeysApiFacade;
    private SnackbarFactory snackbarFactory;

    /**
     * Kept as a field so every failed attempt can offer the same retry action.
     */
    private final View.OnClickListener mobileKeysStartupFailedRetryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mobileKeysStartup();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time, so later calls can cast-free use the facade.
        if (!(context instanceof MobileKeysApiFacade)) {
            throw new IllegalArgumentException("Error: attaching to context that doesn't implement MobileKeysApiFacade");
        }
        mobileKeysApiFacade = (MobileKeysApiFacade) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.startup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View container = view.findViewById(R.id.container);
        // Snackbars attach to the layout's container view, so this must run before any startup
        // failure can be reported.
        snackbarFactory = new SnackbarFactory(container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so snackbarFactory is already set when a failure callback
        // arrives.
        mobileKeysStartup();
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity();
    }

    private void mobileKeysStartup() {
        // This fragment is the callback, so the result comes back to the two handle methods below.
        mobileKeysApiFacade.getMobileKeys().applicationStartup(this);
    }


    @Override
    public void handleMobileKeysTransactionCompleted() {

        Log.d(TAG, "Application startup success");
        // The host decides what comes next once startup succeeds.
        mobileKeysApiFacade.onStartUpComplete();
    }

    @Override
    public void handleMobileKeysTransactionFailed(MobileKeysException e) {
        Log.e(TAG, "Application startup failed: " + e.getErrorCode(), e);
        // KeysActivity.shouldRetry decides the action: a retry listener when it returns true,
        // otherwise null, which gives a dismiss button.
        snackbarFactory.createAndShow(e, KeysActivity.shouldRetry(e) ? mobileKeysStartupFailedRetryListener : null);
    }
}
