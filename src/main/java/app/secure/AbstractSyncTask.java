/*
 * Runs a chain of server requests and reports the result through a MobileKeysCallback. execute
 * first sends a GET to the subclass's base URL. Then, while each response is successful and has a
 * body, it passes that body to fetchResource and sends the URL and body returned as a PUT. The
 * chain stops at the first failed or bodiless response. A success there calls onFinished and
 * yields a plain CallbackOutcome, while a failed status, a ServerCommunicationException or a
 * SyncException becomes a CallbackOutcome wrapping an ApiException.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysProgressCallback;
import com.assaabloy.mobilekeys.api.ProgressEvent;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

public abstract class AbstractSyncTask implements Task {
    private final HttpClient api;
    private final MobileKeysCallback callback;

    public AbstractSyncTask(HttpClient api, MobileKeysCallback callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public Outcome execute() {
        CallbackOutcome outcome;

        try {
            HttpResponse resp = getInitialResponse();

            while (resp.isSuccessful() && resp.hasBody()) {
                RequestParams requestParams = fetchResource(resp.getBody());
                resp = api.request(requestParams.getUrl(), requestParams.getBody(), HttpClient.HttpMethod.PUT);
            }

            // After the loop the response is either unsuccessful or has no body, so a successful
            // one here means the chain is complete.
            if (resp.isSuccessful()) {
                onFinished();
                outcome = new CallbackOutcome(callback);
            } else {
                // The error code is mapped from the HTTP status, and both the status and the body
                // are kept in the message.
                outcome = new CallbackOutcome(callback, new ApiException(InternalErrorCode.fromStatusCode(resp.getStatusCode()),
                        "Request failed with status code " + resp.getStatusCode() + ", body: " + resp.getBody()));
            }
        } catch (ServerCommunicationException e) {
            outcome = new CallbackOutcome(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));

        } catch (SyncException e) {
            // Subclasses signal their own failures from fetchResource this way, and the error code
            // they chose is kept.
            outcome = new CallbackOutcome(callback, new ApiException(e.getErrorCode(), e));
        }

        return outcome;
    }

    private HttpResponse getInitialResponse() {
        return api.request(getBaseUrl(), null, HttpClient.HttpMethod.GET);
    }

    public abstract String getBaseUrl();
    public abstract RequestParams fetchResource(String body) throws SyncException;
    public abstract void onFinished();

    /**
     * Progress events reach only callbacks that also implement MobileKeysProgressCallback; for any
     * other callback this does nothing.
     */
    public void notifyProgress(ProgressType type) {
        if (callback instanceof MobileKeysProgressCallback) {
            ((MobileKeysProgressCallback) callback).handleMobileKeysTransactionProgress(new ProgressEvent(type));
        }
    }

    public static class RequestParams {
        private final String url;
        private final String body;

        public RequestParams(String url, String body) {
            this.url = url;
            this.body = body;
        }

        public String getBody() {
            return body;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class SyncException extends Exception {
        private final InternalErrorCode errorCode;

        public SyncException(String message, InternalErrorCode errorCode) {
            super(message);
            this.errorCode = errorCode;
        }

        public InternalErrorCode getErrorCode() {
            return errorCode;
        }
    }
}
