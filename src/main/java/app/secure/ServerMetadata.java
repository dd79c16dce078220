/*
 * Holds server metadata (version, identifier and environment) and parses it from a DER-encoded
 * ASN.1 sequence. Only version 1 is understood. Its sequence holds the version, a unique
 * identifier and an environment code, all as INTEGERs. NO_METADATA is a shared placeholder, and
 * validity is decided by identity with it.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.domain.SeosTag;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

public class ServerMetadata {

    public static final SeosTag metadataTag = new SeosTag(0xFF01);
    public static final ServerMetadata NO_METADATA = new ServerMetadata(1, null, Environment.NONE);

    private final int version;
    private final String identifier;
    private final Environment environment;

    public ServerMetadata(int version, String identifier, Environment environment) {
        this.version = version;
        this.identifier = identifier;
        this.environment = environment;
    }

    public static ServerMetadata parse(byte[] metaDataBytes) {
        try {
            // Only IOException is wrapped in this method. A bad cast or a missing sequence element
            // propagates as the runtime exception it raises.
            ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(metaDataBytes).readObject();
            Enumeration<?> objects = seq.getObjects();
            int version = ((ASN1Integer) objects.nextElement()).getValue().intValue();

            if (version == 1) {
                ASN1Integer uniqueIdentifier = ((ASN1Integer) objects.nextElement());
                ASN1Integer environment = ((ASN1Integer) objects.nextElement());

                // The identifier is kept as the decimal string of the integer read as unsigned.
                return new ServerMetadata(version, String.valueOf(uniqueIdentifier.getPositiveValue()), Environment.fromCode(environment.getPositiveValue().intValue()));
            }

            // Any version other than 1 is rejected, even when it parses.
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, "Failed to parse server metadata, unknown version: " + version);
        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.INTERNAL_ERROR, e, "Failed to parse server metadata");
        }
    }

    public int getVersion() {
        return version;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isValid() {
        // Identity comparison means a separately built object with the same values as NO_METADATA
        // still counts as valid.
        return this != NO_METADATA;
    }

    public Environment getEnvironment() {
        return environment;
    }

}
