/*
 * Immutable holder that bundles the endpoint description, its credential store, the API
 * configuration and the secure element client, so a task such as PropertiesUpdater receives them
 * as one argument.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;

public class EndpointContext {
    private final EndpointInfo endpointInfo;
    /**
     * The store is shared and mutable even though this reference is final: callers read the access
     * token and checksum from it and write checksum and sync time back.
     */
    private final EndpointStore credentials;
    private final ApiConfiguration apiConfiguration;
    private final SecureElementPlatform apiClient;

    public EndpointContext(EndpointInfo endpointInfo, EndpointStore credentials,
                           ApiConfiguration apiConfiguration, SecureElementPlatform apiClient) {
        this.endpointInfo = endpointInfo;
        this.credentials = credentials;
        this.apiConfiguration = apiConfiguration;
        this.apiClient = apiClient;
    }

    public EndpointInfo getEndpointInfo() {
        return endpointInfo;
    }

    public SecureElementPlatform getApiClient() {
        return apiClient;
    }

    public EndpointStore getCredentials() {
        return credentials;
    }

    public ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }
}
