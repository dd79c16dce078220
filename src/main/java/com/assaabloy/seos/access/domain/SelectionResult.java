/*
 * Reads the TLVs of a SELECT answer. It keeps the algorithm pair from the two-byte CD object and,
 * when present, the OID from a 06 object. An answer without a usable CD object is rejected, while
 * the OID stays null when no 06 object is sent, as after a plain applet SELECT.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;

/**
 * What a SELECT told: the card's algorithms and, after an ADF select, the selected key.
 */
public class SelectionResult {
    private final EncryptionAlgorithm encryptionAlgorithm;
    private final HashAlgorithm hashAlgorithm;
    private final Oid selectedOid;

    public SelectionResult(EncryptionAlgorithm encryptionAlgorithm, HashAlgorithm hashAlgorithm, Oid selectedOid) {
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.hashAlgorithm = hashAlgorithm;
        this.selectedOid = selectedOid;
    }

    public static SelectionResult parse(byte[] data) {
        EncryptionAlgorithm encryption = null;
        HashAlgorithm hash = null;
        Oid oid = null;
        try {
            SeosInputStream in = new SeosInputStream(data);
            for (SeosObject object; (object = in.readObject()) != null; ) {
                byte[] value = object.seosData();
                // A CD object of any length other than two is ignored. A later CD or 06 object
                // replaces an earlier one.
                if (object.seosTag().tag() == SeosConstants.TAG_ALGORITHM_INFO && value.length == 2) {
                    encryption = EncryptionAlgorithm.fromId(value[0]);
                    hash = HashAlgorithm.fromId(value[1]);
                } else if (object.seosTag().tag() == SeosConstants.TAG_OID) {
                    oid = Oid.fromContent(value);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException is caught as well, so an error raised while mapping an id
            // or decoding the OID content also becomes a SeosException.
            throw new SeosException("Malformed selection answer", e);
        }
        // Only the encryption algorithm is checked, because the hash is assigned in the same
        // branch.
        if (encryption == null) {
            throw new SeosException("Selection answer without algorithm information");
        }
        return new SelectionResult(encryption, hash, oid);
    }

    public EncryptionAlgorithm encryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public HashAlgorithm hashAlgorithm() {
        return hashAlgorithm;
    }

    public Oid selectedOid() {
        return selectedOid;
    }
}
