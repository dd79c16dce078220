/*
 * Shows mobile keys errors and plain messages as snackbars on one view. An SDK exception becomes
 * an indefinite snackbar with either a retry or a dismiss action. A resource id becomes a short
 * snackbar. Both paths go through showAndDismissSnackbar, which keeps only the latest snackbar on
 * screen.
 */
package com.torleza.beacons.beacons;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysException;

public class SnackbarFactory {

    private final View view;
    /**
     * The last snackbar shown, kept so the next call can dismiss it.
     */
    private Snackbar mSnackbar;

    public SnackbarFactory(View v) {
        this.view = v;
    }

    private Snackbar create(MobileKeysException e, View.OnClickListener retryClickListener) {

        // Remains the message when the exception is null, has no error code, or has a code not
        // listed in the switch.
        int snackbarMessage = R.string.error_generic_error;
        if (e != null && e.getErrorCode() != null) {
            MobileKeysApiErrorCode errorCode = e.getErrorCode();
            switch (errorCode) {
                case INVALID_INVITATION_CODE:
                    snackbarMessage = R.string.error_setup_failed_retry;
                    break;
                case DEVICE_SETUP_FAILED:
                    snackbarMessage = R.string.error_device_setup_failed;
                    break;
                case SERVER_UNREACHABLE:
                    snackbarMessage = R.string.error_server_communication_failed;
                    break;
                case SDK_INCOMPATIBLE:
                    snackbarMessage = R.string.error_device_api_incompatible;
                    break;
                case DEVICE_NOT_ELIGIBLE:
                    snackbarMessage = R.string.error_device_not_eligible;
                    break;
                case SDK_BUSY:
                    snackbarMessage = R.string.error_api_is_busy;
                    break;
                case ENDPOINT_NOT_SETUP:
                    snackbarMessage = R.string.error_endpoint_not_personalize;
                    break;
                case INTERNAL_ERROR:
                    snackbarMessage = R.string.error_internal_error;
                    break;
            }
        }

        // Indefinite length keeps the error visible until the user taps the action.
        Snackbar snackbar = Snackbar.make(view, snackbarMessage, Snackbar.LENGTH_INDEFINITE);
        if (retryClickListener != null) {
            snackbar.setAction(R.string.action_retry, retryClickListener);
        }else{
            // Snackbar dismisses itself when its action is clicked, so an empty listener is enough
            // to give the user a dismiss button.
            snackbar.setAction(R.string.action_dismiss, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing
                }
            });
        }
        return snackbar;
    }

    public void createAndShow(int snackbarMessage){
        // Short length, unlike error snackbars, so plain messages close on their own.
        Snackbar snackbar = Snackbar.make(view, snackbarMessage, Snackbar.LENGTH_SHORT);
        showAndDismissSnackbar(snackbar);
    }

    public void createAndShow(MobileKeysException e, View.OnClickListener retryClickListener) {
        Snackbar snackbar = create(e, retryClickListener);
        showAndDismissSnackbar(snackbar);
    }

    private void showAndDismissSnackbar(Snackbar snackbar) {
        // Dismissing the previous one first means a new message never waits behind or stacks with
        // an older one.
        if (mSnackbar != null && mSnackbar.isShownOrQueued()) {
            mSnackbar.dismiss();
        }
        mSnackbar = snackbar;
        mSnackbar.show();
    }
}
