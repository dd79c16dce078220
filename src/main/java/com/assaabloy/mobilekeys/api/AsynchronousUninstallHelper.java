package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;

import app.secure.HttpClient;
import app.secure.ServerCommunicationException;
import app.secure.ServerClient;

/**
 * Provides a helper that assists during asynchronous uninstall flow.
 */
@SuppressWarnings("WeakerAccess")
public final class AsynchronousUninstallHelper {

    private AsynchronousUninstallHelper() {
        //utils only
    }

    /**
     * Sends the uninstall acknowledgement to the server with a POST request.
     *
     * @param parameters the parameters retrieved during uninstall process.
     * @throws MobileKeysException if the server request failed or returned an error.
     */
    public static void acknowledgeUninstall(AsynchronousUninstallParameters parameters) throws MobileKeysException {
        try {
            ServerClient client = new ServerClient();
            // A request that completes but reports an error becomes UNKNOWN_ERROR, while a thrown
            // ServerCommunicationException becomes SERVER_COMMUNICATION_FAILED, so callers can tell a
            // server-side failure from a transport failure.
            if (!client.request(parameters.url(), parameters.content(),
                    HttpClient.HttpMethod.POST).isSuccessful()) {
                throw new MobileKeysException(InternalErrorCode.UNKNOWN_ERROR);
            }
        } catch (ServerCommunicationException serverCommunicationException) {
            // The original exception is not chained, so its cause is lost once it is wrapped here.
            throw new MobileKeysException(InternalErrorCode.SERVER_COMMUNICATION_FAILED);
        }
    }


}
