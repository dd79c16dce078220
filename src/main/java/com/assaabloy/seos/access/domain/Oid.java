package com.assaabloy.seos.access.domain;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * The object identifier that names an ADF (a key) on the credential, kept in dotted form.
 */
public final class Oid {
    private final String value;

    public Oid(String value) {
        // The dotted string is parsed and normalised by BouncyCastle, and equals compares this
        // form. A malformed string throws IllegalArgumentException.
        this.value = new ASN1ObjectIdentifier(value).getId();
    }

    /** From the OID's DER content octets (the value of a 06 TLV). */
    public static Oid fromContent(byte[] content) {
        // This takes only the content octets, without the 06 tag and the length byte.
        return new Oid(ASN1ObjectIdentifier.fromContents(content).getId());
    }

    /** The DER content octets. */
    public byte[] content() {
        try {
            byte[] der = new ASN1ObjectIdentifier(value).getEncoded();
            // The two bytes dropped are the 06 tag and a one-byte length, which holds while the
            // content is under 128 bytes. For example, 1.2.3 encodes as 06 02 2A 03 and gives 2A
            // 03.
            return Arrays.copyOfRange(der, 2, der.length);
        } catch (IOException e) {
            // getEncoded declares IOException, so this rethrows it unchecked.
            throw new IllegalStateException(e);
        }
    }

    public String value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Oid && ((Oid) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
