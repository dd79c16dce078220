/*
 * Task that uploads this endpoint's properties to the server only when they have changed. It
 * builds the property map, reduces the non-empty values to an Adler-32 checksum, and compares that
 * checksum with the one stored after the last successful upload. When they differ, it PUTs the map
 * as JSON, then stores the new checksum and, for a personalized endpoint, the sync time. Every
 * path returns a CallbackOutcome, which carries an ApiException when the HTTP call or the
 * communication fails.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.UpdateProperties;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.Adler32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesUpdater implements Task {
    private static final Logger logger = LoggerFactory.getLogger(PropertiesUpdater.class);
    private final HttpClient httpClient;
    private final MobileKeysCallback callback;
    private final EndpointContext endpointContext;
    private ApplicationProperty[] applicationProperties;

    public PropertiesUpdater(HttpClient httpClient,
                             MobileKeysCallback callback, EndpointContext context, ApplicationProperty... applicationProperties) {
        this.httpClient = httpClient;
        this.callback = callback;
        endpointContext = context;
        this.applicationProperties = applicationProperties;
    }

    /**
     * Feeds the UTF-8 bytes of each value into one Adler-32 in the map's iteration order. Keys are
     * not hashed, so the result depends only on the values and their order.
     */
    private long computeChecksum(Map<EndpointApiProperty, String> mapped) {
        Adler32 adler32 = new Adler32();
        for (String mappedProperty : mapped.values()) {
            // Because null and empty values are skipped, a property that changes from empty to
            // null leaves the checksum the same.
            if (mappedProperty != null && !mappedProperty.isEmpty()) {
                byte[] bytes = mappedProperty.getBytes(Charset.forName("UTF-8"));
                adler32.update(bytes);
            }
        }
        return adler32.getValue();
    }

    private String buildPropertiesUrl() {
        return endpointContext.getEndpointInfo().getDirectDownloadURL() + "v1/endpoint/" +
                endpointContext.getEndpointInfo().getEndpointId() + "/properties?accessToken=" +
                endpointContext.getCredentials().getAccessToken();
    }

    @Override
    public Outcome execute() {
        Map<EndpointApiProperty, String> mapped = PropertyMapper.buildProperties(endpointContext.getEndpointInfo(), endpointContext.getCredentials(),
                endpointContext.getApiConfiguration(), endpointContext.getApiClient(), applicationProperties);
        long checksum = computeChecksum(mapped);
        // Only upload the properties when they changed since the last successful upload
        if (endpointContext.getCredentials().getPropertiesChecksum() != checksum) {
            try {
                // The mapped properties are wrapped in UpdateProperties and serialized as the
                // request body.
                String json = new Gson().toJson(new UpdateProperties().withProperties(mapped));
                HttpResponse response = httpClient.request(buildPropertiesUrl(), json, HttpClient.HttpMethod.PUT);
                // A non-success status leaves the stored checksum unchanged, so the next run
                // attempts the upload again.
                if (!response.isSuccessful()) {
                    return new CallbackOutcome(callback, new ApiException(InternalErrorCode.INTERNAL_ERROR,
                            "Request failed with status code " + response.getStatusCode() + ", body: " + response.getBody()));
                }
                // The checksum is saved only after success, which is what lets the comparison
                // above skip unchanged properties later.
                endpointContext.getCredentials().setPropertiesChecksum(checksum);
                if (endpointContext.getEndpointInfo().isPersonalized()) {
                    endpointContext.getCredentials().setLastSyncTime(endpointContext.getEndpointInfo().getEndpointId(), System.currentTimeMillis());
                }
            } catch (ServerCommunicationException e) {
                logger.warn(e.getMessage());
                return new CallbackOutcome(callback, new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
            }
        }
        // Reached both when nothing changed and after a successful upload; in either case the
        // callback gets an outcome without an exception.
        return new CallbackOutcome(callback);
    }
}
