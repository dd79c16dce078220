package app.secure;

import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

/**
 * Stand-in: the personalisation scripts the key service sends to the credential applet stand-in,
 * as hex APDUs (the command set SeosConstants lists).
 */
public final class CredentialScripts {
    private CredentialScripts() {
    }

    private static String apdu(byte ins, int p1, int p2, byte[] data) {
        return ApduCommand.of(SeosConstants.CLA_PLAIN, ins, (byte) p1, (byte) p2, data).toHexString();
    }

    /** Installs the admin keyset and the server's metadata: who the endpoint is, and where. */
    public static List<String> personalize(long endpointId, int environmentCode) {
        byte[] metadata;
        try {
            metadata = new DERSequence(new ASN1Integer[]{new ASN1Integer(1), new ASN1Integer(endpointId),
                    new ASN1Integer(environmentCode)}).getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        int tag = ServerMetadata.metadataTag.tag();
        return Arrays.asList(
                apdu(SeosConstants.INS_PUT_KEY, SeosConstants.ADMIN_KEY_NUMBER, 0, SeosConstants.getAdminKeys()),
                apdu(SeosConstants.INS_PUT_DATA, tag >> 8, tag & 0xFF, metadata));
    }

    /** Creates (or replaces) a key: its OID, its metadata and its OTP key. */
    public static List<String> issueKey(Oid oid, Metadata metadata, byte[] otpKey) {
        byte[] meta = metadata.toBytes();
        byte[] data = new FluentOutputStream().write(Commands.oidObject(oid))
                .write((byte) SeosConstants.TAG_METADATA).writeLength(meta.length).write(meta)
                .write((byte) 0xC0).writeLength(otpKey.length).write(otpKey).toByteArray();
        return Arrays.asList(apdu(SeosConstants.INS_CREATE_ADF, 0, 0, data));
    }

    public static List<String> revokeKey(Oid oid) {
        return Arrays.asList(apdu(SeosConstants.INS_DELETE_ADF, 0, 0, Commands.oidObject(oid)));
    }

    /** The key service's OTP key for a key: derived from its OID, so the service can check OTPs. */
    public static byte[] otpKey(Oid oid) {
        return Arrays.copyOf(HexUtils.toBytes(HexUtils.toHex(oid.content())), 20);
    }
}
