/*
 * Sync task that runs one server-sent secure element command for each fetched response.
 * fetchResource parses the command JSON, reports progress, runs its hex APDU script with retries,
 * and returns the URL and JSON acknowledgement, holding the response APDUs, to post back.
 * Uninstall commands also go through the platform's uninstall call, which can mark the
 * acknowledgement failed, or abort with a SyncException when it completes asynchronously. Listener
 * events follow each command, and onFinished records the endpoint's sync time.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.ProgressType;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosAcknowledgement;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SeosCommandType;
import com.google.gson.Gson;

public class SeosCommandExecutor extends AbstractSyncTask {

    private final EndpointInfo endpointInfo;
    private final EndpointStore credentials;
    private final StateListener eventListener;
    private final SecureElementPlatform apiClient;

    public SeosCommandExecutor(HttpClient httpClient, EndpointInfo endpointInfo,
                               SecureElementPlatform apiClient, MobileKeysCallback callback,
                               EndpointStore credentials, StateListener listener) {
        super(httpClient, callback);
        this.endpointInfo = endpointInfo;
        this.apiClient = apiClient;
        this.credentials = credentials;
        eventListener = listener;
    }

    /**
     * Builds base + v1/endpoint/<id>/command, appending /<commandId> when one is given, then the
     * access-token query; a null id gives the collection URL that getBaseUrl returns.
     */
    private String buildUrl(String commandId) {

        StringBuilder bld = new StringBuilder(endpointInfo.getDirectDownloadURL());
        bld.append("v1/endpoint/").append(endpointInfo.getEndpointId()).append("/command");
        if (commandId != null) {
            bld.append('/').append(commandId);
        }
        bld.append("?accessToken=").append(credentials.getAccessToken());
        return bld.toString();
    }

    /**
     * Only ISSUE, REVOKE and UPDATE notify the listener; any other type, including UNINSTALL,
     * sends no event.
     */
    private void notifyCommandType(SeosCommandType commandType) {
        switch(commandType) {
            case ISSUE:
                eventListener.onResult(new KeyIssuedEvent());
                break;
            case REVOKE:
                eventListener.onResult(new KeyCountEvent());
                break;
            case UPDATE:
                eventListener.onResult(new UpdateEvent());
                break;
        }
    }

    private String buildCommandUrl(String commandId) {

        return buildUrl(commandId);
    }

    @Override
    public void onFinished() {
        // Stamps the endpoint's last sync time with the current wall-clock milliseconds.
        credentials.setLastSyncTime(endpointInfo.getEndpointId(),
                System.currentTimeMillis());
    }

    @Override
    public RequestParams fetchResource(String responseBody) throws SyncException {
        SeosCommand cmd = new Gson().fromJson(responseBody, SeosCommand.class);
        // Progress is reported before the script runs, so listeners see the command type even if
        // execution then fails.
        notifyProgress(ProgressType.fromCommandType(cmd.getSeosCommandType()));

        ApduBatch apduBatch = ApduBatch.fromHexStrings(cmd.getSnmpApdus());
        ApduSequenceResult result = apiClient.executeScriptWithRetry(apduBatch);
        // The status starts as OK and is lowered only when an uninstall does not return OK.
        SeosAcknowledgement ack = new SeosAcknowledgement().withCommandStatus(CommandStatus.OK).
                withResponseApdus(result.getResultHexStrings());
        String callbackUrl = buildCommandUrl(cmd.getCommandId());
        if (cmd.getSeosCommandType() == SeosCommandType.UNINSTALL) {
            // The acknowledgement is serialized into the uninstall parameters while its status is
            // still OK.
            AsynchronousUninstallParameters params = new AsynchronousUninstallParameters(callbackUrl, new Gson().toJson(ack));
            SecureElementConnection.UninstallResult uninstallResult = apiClient.uninstall(params);
            if (uninstallResult == SecureElementConnection.UninstallResult.ASYNCHRONOUS) {
                // An asynchronous uninstall ends this step with an exception, so no
                // acknowledgement is returned and the listener gets no event.
                throw new SyncException("Asynchronous uninstall", null);
            } else if (uninstallResult != SecureElementConnection.UninstallResult.OK) {
                ack.setCommandStatus(CommandStatus.FAILED);
            }
        }
        // Runs after the uninstall handling, so it is skipped when the asynchronous case throws.
        notifyCommandType(cmd.getSeosCommandType());
        // The acknowledgement is serialized again here, so any FAILED status set above is included
        // in the body.
        return new RequestParams(callbackUrl, new Gson().toJson(ack));
    }

    @Override
    public String getBaseUrl() {
        return buildUrl(null);
    }

}
