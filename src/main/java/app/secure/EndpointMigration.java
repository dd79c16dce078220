/*
 * Moves this client onto the Endpoint API through a two-request handshake against the configured
 * endpoint. It creates an access token and clears queued requests. It fetches a challenge, runs
 * the challenge's APDUs through the endpoint's API client, and PUTs back an acknowledgement with
 * session properties. The stored migration flag is set before the work starts and cleared only
 * after the final response succeeds, so a call that fails partway is retried by the next migrate
 * call.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.MigrationAcknowledgement;
import com.assaabloy.mobilekeys.endpointApi.dto.MigrationCommand;
import com.google.gson.Gson;

import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointMigration implements Migration {
    private static final Logger logger = LoggerFactory.getLogger(EndpointMigration.class);

    private final HttpClient client;
    private final EndpointContext endpointConfig;
    private final EndpointStore store;
    private final Queue<PendingRequest> pendingCommands;
    private final List<ApplicationProperty> applicationProperties;

    public EndpointMigration(HttpClient client, EndpointContext endpointConfig, EndpointStore store, Queue<PendingRequest> pendingCommands, List<ApplicationProperty> applicationProperties) {
        this.client = client;
        this.endpointConfig = endpointConfig;
        this.store = store;
        this.pendingCommands = pendingCommands;
        this.applicationProperties = applicationProperties;
    }

    /**
     * The download URL is joined without a separator, so it must end with a slash. For example,
     * "D/" with id "7" gives "D/v1/endpoint/7".
     */
    private String getBaseUrl() {
        return endpointConfig.getEndpointInfo().getDirectDownloadURL() + "v1/endpoint/" + endpointConfig.getEndpointInfo().getEndpointId();
    }

    private String getMigrateUrl() {
        return getBaseUrl() + "/migrate";
    }

    public String getChallengeUrl() {
        return getBaseUrl() + "/challenge";
    }

    @Override
    public boolean migrate() {
        try {
            // Work runs only with no access token yet or a migration still needed; otherwise the
            // method returns true and does nothing.
            if (store.getAccessToken() == null || store.isMigrationNeeded()) {
                store.setMigrationNeeded(true);
                logger.warn("Migrating to Endpoint API");

                store.createAccessToken();
                // Queued requests are dropped because they were prepared before the new access
                // token existed.
                pendingCommands.clear();

                HttpResponse response = client.request(getChallengeUrl(), HttpClient.HttpMethod.GET);

                // If the challenge fails, the PUT is skipped and the failed challenge response
                // reaches the status check below. A successful challenge with no body also skips
                // the PUT, but it passes that check.
                if (response.isSuccessful() && response.hasBody()) {
                    MigrationCommand migrationCommand = new Gson().fromJson(response.getBody(), MigrationCommand.class);
                    String migrateBody = buildAcknowledgement(migrationCommand);
                    response = client.request(getMigrateUrl(), migrateBody, HttpClient.HttpMethod.PUT);
                }

                if (!response.isSuccessful()) {
                    throw new ApiException(
                            InternalErrorCode.fromStatusCode(response.getStatusCode()), "Request failed with status code " + response.getStatusCode() + ", body: " + response.getBody());
                }

                endpointConfig.getCredentials().setMigrationNeeded(false);
            }
        } catch (ServerCommunicationException e) {
            throw new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e);
        }
        return true;
    }

    /**
     * Runs the command's hex-encoded APDUs as one script, then serialises the script's acknowledge
     * code together with session properties built from the endpoint context and application
     * properties.
     */
    public String buildAcknowledgement(MigrationCommand migrationCommand) {
        ApduBatch batch = ApduBatch.fromHexStrings(migrationCommand.getApdus());
        ApduSequenceResult result = endpointConfig.getApiClient().executeScript(batch);

        MigrationAcknowledgement acknowledgement = new MigrationAcknowledgement()
                .withAcknowledgement(result.getAcknowledgeCode().toString())
                .withProperties(PropertyMapper.buildSessionProperties(endpointConfig, applicationProperties.toArray(new ApplicationProperty[0])));

        return new Gson().toJson(acknowledgement);
    }
}
