/*
 * Builds the session commands, each a Command pairing INS, P1, P2 and data with a parser for the
 * answer. GET DATA takes its parameters from the object's tag and its parser from SeosObjects,
 * LIST ADF parses a nested TLV list into an ordered map, and the enable/disable command sends the
 * OID as a 06 TLV and discards the answer.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The commands of a credential session (see SeosConstants for their encoding).
 */
public final class Commands {
    private Commands() {
    }

    public static <T> Command<T> getSeosObject(SeosObjects<T> object) {
        byte[] tag = object.tag().toBytes();
        // The last tag byte goes in P2 and the one before it in P1, or zero for a one-byte tag:
        // tag 5F 10 gives P1 5F, P2 10, and tag 80 gives P1 00, P2 80. Bytes before the last two
        // are not sent.
        byte p1 = tag.length > 1 ? tag[tag.length - 2] : 0;
        // An empty answer: the object is absent, or not shown to this session.
        return new Command<>(SeosConstants.INS_GET_DATA, p1, tag[tag.length - 1], new byte[0],
                response -> response.length == 0 ? null : object.parser().apply(response));
    }

    /**
     * The keys on the credential with their metadata. Internal ADFs are listed only when asked;
     * the card lists every ADF with metadata.
     */
    public static Command<Map<Oid, Metadata>> listAdf(boolean withMetadata, boolean includeInternal) {
        // P1 is 1 to ask for metadata and P2 is 1 to include internal ADFs; each is 0 otherwise.
        return new Command<>(SeosConstants.INS_LIST_ADF, (byte) (withMetadata ? 1 : 0), (byte) (includeInternal ? 1 : 0),
                new byte[0], Commands::parseAdfList);
    }

    public static Command<Void> enableDisableAdf(Oid oid, boolean enable) {
        return new Command<>(SeosConstants.INS_ENABLE_DISABLE_ADF, (byte) (enable ? 1 : 0), (byte) 0, oidObject(oid), response -> null);
    }

    /** The 06 TLV of an OID. */
    public static byte[] oidObject(Oid oid) {
        byte[] content = oid.content();
        return new FluentOutputStream().write((byte) SeosConstants.TAG_OID).writeLength(content.length).write(content).toByteArray();
    }

    private static Map<Oid, Metadata> parseAdfList(byte[] response) {
        Map<Oid, Metadata> keys = new LinkedHashMap<>();
        try {
            SeosInputStream entries = new SeosInputStream(response);
            // Outer entries are read until the stream is exhausted; inside each, an 06 field gives
            // the OID and a metadata field its metadata, other tags are ignored and a repeated
            // field replaces the earlier one.
            for (SeosObject entry; (entry = entries.readObject()) != null; ) {
                Oid oid = null;
                Metadata metadata = null;
                for (SeosObject field : new SeosInputStream(entry.seosData()).readAll()) {
                    if (field.seosTag().tag() == SeosConstants.TAG_OID) {
                        oid = Oid.fromContent(field.seosData());
                    } else if (field.seosTag().tag() == SeosConstants.TAG_METADATA) {
                        metadata = Metadata.parse(field.seosData());
                    }
                }
                // Entries without an OID are dropped, one without metadata maps its OID to null,
                // and a repeated OID keeps its first position with the last metadata.
                if (oid != null) {
                    keys.put(oid, metadata);
                }
            }
        } catch (IOException e) {
            throw new SeosException("Malformed ADF list", e);
        }
        return keys;
    }
}
