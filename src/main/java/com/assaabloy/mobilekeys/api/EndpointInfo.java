package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.domain.EndpointParameters;
import com.assaabloy.seos.access.domain.SelectionResult;

import app.secure.EndpointStore;
import app.secure.ServerMetadata;

/**
 * What the credential says about this endpoint: whether the key service personalised it, its id
 * and environment there, and the credential's own parameters.
 */
public class EndpointInfo {
    /**
     * Every getter dereferences one of these three, so a null here fails at the first call that
     * uses it.
     */
    private final ServerMetadata metadata;
    private final EndpointParameters parameters;
    private final SelectionResult selectionResult;

    /**
     * The text and the store are what EndpointInfoReader's callers hand on; the endpoint's own
     * values all come from the credential.
     */
    public EndpointInfo(ServerMetadata metadata, EndpointParameters parameters, SelectionResult selectionResult,
                        String sdkVersion, EndpointStore store) {
        this.metadata = metadata;
        this.parameters = parameters;
        this.selectionResult = selectionResult;
    }

    /**
     * Validity of the metadata alone decides this. The identifier and environment are read whether
     * or not it holds.
     */
    public boolean isPersonalized() {
        return metadata.isValid();
    }

    /** The id the key service gave this endpoint; "0" before personalisation. */
    public String getEndpointId() {
        return metadata.getIdentifier() != null ? metadata.getIdentifier() : "0";
    }

    /** The name of the key service's environment. */
    public String getServer() {
        return metadata.getEnvironment().getName();
    }

    /** The base URL of the key service that personalised the endpoint; it ends in '/'. */
    public String getDirectDownloadURL() {
        return metadata.getEnvironment().getUrl();
    }

    /**
     * The encryption and hash algorithms come from the selection result; every other value comes
     * from the endpoint parameters.
     */
    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return selectionResult.encryptionAlgorithm();
    }

    public HashAlgorithm getHashAlgorithm() {
        return selectionResult.hashAlgorithm();
    }

    /**
     * Returned as text, exactly as the credential gives it, without parsing or unit conversion.
     */
    public String getAllocatedFileSystemSize() {
        return parameters.getFileSystemSize();
    }

    public String getEndpointAppVersion() {
        return parameters.getAppVersion();
    }

    public String getToolsVersion() {
        return parameters.getToolsVersion();
    }

    public String getFileSystemVersion() {
        return parameters.getFileSystemVersion();
    }

    public String getSnmpBufferSize() {
        return parameters.getSnmpBufferSize();
    }

    public String getEngineId() {
        return parameters.getEngineId();
    }

    public String getUsername() {
        return parameters.getUsername();
    }
}
