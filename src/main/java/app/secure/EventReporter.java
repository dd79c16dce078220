/*
 * Turns setup-flow outcomes into events for an optional StateListener. Every report method does
 * nothing when the listener is null, and the command reports also ignore a null command. Command
 * outcomes are routed by command type: CDM, PERSONALIZE and AKE produce events, while POLL only
 * increments a counter that later PERSONALIZE events carry. The two counters are never reset, so
 * they accumulate across every command reported through one instance.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;

public class EventReporter {

    private final StateListener listener;
    /**
     * Counts POLL commands reported as sent or failed; the current value is copied into each
     * PersonalizeEvent.
     */
    private int pollCount = 0;
    /**
     * Incremented before each AKE event is built, so the first AKE report carries 1 and the second
     * carries 2.
     */
    private int akeCount = 0;

    public EventReporter(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces a null code with UNKNOWN_ERROR so event constructors that call name() on it receive
     * a value.
     */
    private InternalErrorCode normalizeErrorCode(InternalErrorCode errorCode) {

        if (errorCode == null) {
            errorCode = InternalErrorCode.UNKNOWN_ERROR;
        }
        return errorCode;
    }

    public void reportEnvironment(String environment) {

        if (listener != null) {
            listener.onMessage(environment);
        }
    }

    public void reportHttpStatus(int httpStatus) {

        if (listener != null) {
            listener.onResult(new SetupInitFailure(httpStatus));
        }
    }

    public void reportCommandSent(SetupCommand command, int httpStatus) {

        if (listener != null && command != null) {
            // Command types outside these four fall through to default and produce no event.
            switch(command.getCommandType()) {
                case CDM:
                    listener.onResult(new CdmHttpStatusEvent(httpStatus));
                    break;
                case POLL:
                    // Example: two polls followed by a successful personalize produce
                    // PersonalizeEvent(status, 2).
                    ++pollCount;
                    break;
                case PERSONALIZE:
                    listener.onResult(new PersonalizeEvent(httpStatus, pollCount));
                    break;
                case AKE:
                    ++akeCount;
                    listener.onResult(new SetupAkeFailure(httpStatus, akeCount));
                    break;
                default:
                    break;
            }
        }
    }


    public void reportSetupComplete() {

        if (listener != null) {
            listener.onResult(new SetupCompleteEvent());
        }
    }

    public void reportCommandFailed(SetupCommand command, InternalErrorCode errorCode, int httpStatus) {
        if (listener != null && command != null) {
            errorCode = normalizeErrorCode(errorCode);
            switch(command.getCommandType()) {
                case CDM:
                    listener.onResult(new CdmHttpStatusEvent(httpStatus, errorCode));
                    break;
                case POLL:
                    ++pollCount;
                    break;
                case PERSONALIZE:
                    listener.onResult(new PersonalizeEvent(httpStatus, errorCode, pollCount));
                    break;
                case AKE:
                    ++akeCount;
                    listener.onResult(new SetupAkeFailure(httpStatus, akeCount, errorCode));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * PersonalizationFailedEvent accepts a null exception and then records empty details and
     * status.
     */
    public void reportException(ApiException apiException) {
        if (listener != null) {
            listener.onResult(new PersonalizationFailedEvent(apiException));
        }
    }

    /**
     * Unlike reportHttpStatus, this variant also passes the normalized error code into the failure
     * event.
     */
    public void reportHttpError(int httpStatus, InternalErrorCode errorCode) {
        if (listener != null) {
            listener.onResult(new SetupInitFailure(httpStatus, normalizeErrorCode(errorCode)));
        }
    }


}
