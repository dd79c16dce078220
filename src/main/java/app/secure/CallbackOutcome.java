package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

/**
 * The outcome of a task for the caller's callback: completed, or failed with the error. Only a
 * completed outcome lets a sequence go on.
 */
public class CallbackOutcome implements Outcome {
    private final MobileKeysCallback callback;
    private final ApiException error;

    public CallbackOutcome(MobileKeysCallback callback) {
        this(callback, null);
    }

    public CallbackOutcome(MobileKeysCallback callback, ApiException error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void deliver() {
        // Without a callback nothing is delivered, yet isSuccessful still reflects the error.
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.handleMobileKeysTransactionCompleted();
        } else {
            // The ApiException's code and status are passed on with it.
            callback.handleMobileKeysTransactionFailed(new MobileKeysException(error.getErrorCode(), error, error.getErrorStatus()));
        }
    }

    @Override
    public boolean isSuccessful() {
        return error == null;
    }
}
