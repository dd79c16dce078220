/*
 * Holds an 8-byte identifier taken from ASN.1-encoded data and renders it as hex. parseId reads
 * the input with BouncyCastle and keeps the contents of the last DER octet string it finds. It
 * returns an EncodedId only when those contents are exactly 8 bytes; null input, an input with no
 * octet string, or any other length gives null.
 */
package app.secure;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

public final class EncodedId {
    private static final int ID_LENGTH = 8;
    private static final byte LAST_BYTE_MARK = (byte) 0xFF;

    private byte[] idBytes;

    public EncodedId(byte[] idBytes) {
        this.idBytes = ArrayUtils.copy(idBytes);
    }

    public static EncodedId parseId(byte[] asn1Bytes) {
        EncodedId retVal = null;
        byte[] octets = null;

        if (asn1Bytes != null) {
            octets = extractOctets(asn1Bytes);

            // With no octet string found, octets stays empty and fails this check, so null is
            // returned.
            if (octets.length == ID_LENGTH) {
                retVal = new EncodedId(octets);
            }
        }

        return retVal;
    }

    private static byte[] extractOctets(byte[] asn1Bytes) {
        byte[] retValue = new byte[0];
        ASN1InputStream asn1InputStream = null;

        try {
            asn1InputStream = new ASN1InputStream(asn1Bytes);
            ASN1Primitive asn1Object;

            // Every top-level object is read, and a later octet string replaces an earlier one, so
            // with two of them only the second counts.
            while ((asn1Object = asn1InputStream.readObject()) != null) {
                if (asn1Object instanceof DEROctetString) {
                    DEROctetString derOctetString = (DEROctetString) asn1Object;
                    retValue = derOctetString.getOctets();
                }
            }
        } catch (IOException exc) {
            //Handle exception silently
        } finally {
            if (asn1InputStream != null) {
                try {
                    asn1InputStream.close();
                } catch (IOException exc) {
                    //Handle exception silently
                }
            }
        }

        // An IOException ends the read early and returns whatever was captured before it, or the
        // empty array.
        return retValue;
    }

    public boolean endsWithFF() {
        return idBytes[idBytes.length - 1] == LAST_BYTE_MARK;
    }

    public String toHexString() {
        return HexUtils.toHex(idBytes);
    }

    @Override
    public String toString() {
        return toHexString();
    }
}
