/*
 * Encodes and decodes the 7C template as a map from inner tag to content. The public constructor
 * holds one entry for an outgoing message, parse fills the map from a card answer, and toBytes
 * nests every entry inside the outer 7C TLV.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.domain.SeosInputStream;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The dynamic authentication template (7C) of GENERAL AUTHENTICATE.
 */
public final class AuthenticationTemplate {
    public static final int CHALLENGE_TAG = 0x81;
    public static final int RESPONSE_TAG = 0x82;

    /**
     * Insertion order is kept so toBytes emits entries in the order they were put; a repeated tag
     * in parsed data keeps its first position but takes the later content.
     */
    private final Map<Integer, byte[]> contents = new LinkedHashMap<>();

    public AuthenticationTemplate(int tag, byte[] content) {
        contents.put(tag, content.clone());
    }

    private AuthenticationTemplate() {
    }

    public static AuthenticationTemplate parse(byte[] data) {
        try {
            SeosObject template = new SeosInputStream(data).readObject();
            if (template == null || template.seosTag().tag() != SeosConstants.TAG_AUTHENTICATION_TEMPLATE) {
                throw new SeosException("Not an authentication template");
            }
            AuthenticationTemplate result = new AuthenticationTemplate();
            for (SeosObject object : new SeosInputStream(template.seosData()).readAll()) {
                result.contents.put(object.seosTag().tag(), object.seosData());
            }
            return result;
        } catch (IOException e) {
            throw new SeosException("Malformed authentication template", e);
        }
    }

    public boolean containsTag(int tag) {
        return contents.containsKey(tag);
    }

    public byte[] getContent(int tag) {
        // A tag not in the map gives null here and so fails; check containsTag first.
        return contents.get(tag).clone();
    }

    public byte[] toBytes() {
        FluentOutputStream inner = new FluentOutputStream();
        for (Map.Entry<Integer, byte[]> entry : contents.entrySet()) {
            // Each key is written as a single byte, so only one-byte tags such as 81 or 82 encode
            // intact.
            inner.write(entry.getKey().byteValue()).writeLength(entry.getValue().length).write(entry.getValue());
        }
        byte[] body = inner.toByteArray();
        return new FluentOutputStream().write((byte) SeosConstants.TAG_AUTHENTICATION_TEMPLATE).writeLength(body.length).write(body).toByteArray();
    }
}
