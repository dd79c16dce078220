/*
 * Holds the credential's descriptive fields as strings and converts between them and a flat
 * sequence of TLVs. Array index and tag are tied: the field at index i is tag 80 + i both when
 * parsing and when encoding, and each getter reads a fixed index.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The credential's own description: a TLV per field, tags 80 to 86 in the order of the
 * constructor, each an ASCII string.
 */
public class EndpointParameters {
    private final String[] fields;

    public EndpointParameters(String fileSystemSize, String appVersion, String toolsVersion, String fileSystemVersion,
                              String snmpBufferSize, String engineId, String username) {
        this.fields = new String[]{fileSystemSize, appVersion, toolsVersion, fileSystemVersion, snmpBufferSize, engineId, username};
    }

    public static EndpointParameters parse(byte[] data) {
        String[] text = new String[7];
        try {
            SeosInputStream in = new SeosInputStream(data);
            for (SeosObject field; (field = in.readObject()) != null; ) {
                // Tag 80 maps to index 0 and 86 to index 6; other tags fall outside the array and
                // are skipped. A missing tag leaves its field null, and a repeated tag keeps the
                // last value.
                int index = field.seosTag().tag() - 0x80;
                if (index >= 0 && index < text.length) {
                    text[index] = new String(field.seosData(), StandardCharsets.US_ASCII);
                }
            }
        } catch (IOException e) {
            throw new SeosException("Malformed endpoint parameters", e);
        }
        return new EndpointParameters(text[0], text[1], text[2], text[3], text[4], text[5], text[6]);
    }

    public byte[] toBytes() {
        FluentOutputStream out = new FluentOutputStream();
        for (int i = 0; i < fields.length; i++) {
            // Null fields are left out, so parsing this output restores them as null. A character
            // outside ASCII is encoded as '?'.
            if (fields[i] != null) {
                byte[] value = fields[i].getBytes(StandardCharsets.US_ASCII);
                out.write((byte) (0x80 + i)).writeLength(value.length).write(value);
            }
        }
        return out.toByteArray();
    }

    public String getFileSystemSize() {
        return fields[0];
    }

    public String getAppVersion() {
        return fields[1];
    }

    public String getToolsVersion() {
        return fields[2];
    }

    public String getFileSystemVersion() {
        return fields[3];
    }

    public String getSnmpBufferSize() {
        return fields[4];
    }

    public String getEngineId() {
        return fields[5];
    }

    public String getUsername() {
        return fields[6];
    }
}
