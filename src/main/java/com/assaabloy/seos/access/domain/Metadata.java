/*
 * Converts a key's metadata between the nine fields held here and a run of TLVs whose tag is 0x80
 * plus the field's position in the constructor. parse walks the TLVs with SeosInputStream and
 * fills slots by that position. toBytes writes the set fields back with FluentOutputStream in the
 * same order. As a result, text fields and non-negative dates written by toBytes parse back to the
 * same values.
 */
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * What the key service wrote about a key into its ADF: a TLV per field, tags 80 to 88 in the
 * order of the constructor; dates are milliseconds since 1970, in eight bytes.
 */
public class Metadata {
    /**
     * Any field may be null: toBytes leaves it out, and parse gives null when its tag is absent.
     */
    private final String externalId;
    private final String label;
    private final String type;
    private final String issuer;
    private final String cardNumber;
    private final Long beginDate;
    private final Long endDate;
    private final String configurationUrl;
    private final String readbackUrl;

    public Metadata(String externalId, String label, String type, String issuer, String cardNumber,
                    Long beginDate, Long endDate, String configurationUrl, String readbackUrl) {
        this.externalId = externalId;
        this.label = label;
        this.type = type;
        this.issuer = issuer;
        this.cardNumber = cardNumber;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.configurationUrl = configurationUrl;
        this.readbackUrl = readbackUrl;
    }

    public static Metadata parse(byte[] data) {
        // Both arrays are indexed by tag minus 0x80. Only slots 5 and 6 of dates and the other
        // slots of text are ever filled.
        String[] text = new String[9];
        Long[] dates = new Long[9];
        try {
            SeosInputStream in = new SeosInputStream(data);
            for (SeosObject field; (field = in.readObject()) != null; ) {
                // Example: tag 0x85 gives index 5, the begin date. A tag below 0x80 or above 0x88,
                // such as 0xDF20, falls outside 0 to 8 and is skipped. A repeated tag keeps its
                // last value.
                int index = field.seosTag().tag() - 0x80;
                if (index == 5 || index == 6) {
                    // Read as an unsigned big-endian number, so 03 E8 gives 1000, and a leading 00
                    // written by toBytes makes no difference.
                    dates[index] = new BigInteger(1, field.seosData()).longValue();
                } else if (index >= 0 && index < text.length) {
                    text[index] = new String(field.seosData(), StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            // A truncated or unsupported TLV reported by SeosInputStream surfaces as the unchecked
            // SeosException.
            throw new SeosException("Malformed key metadata", e);
        }
        return new Metadata(text[0], text[1], text[2], text[3], text[4], dates[5], dates[6], text[7], text[8]);
    }

    public byte[] toBytes() {
        Object[] fields = {externalId, label, type, issuer, cardNumber, beginDate, endDate, configurationUrl, readbackUrl};
        FluentOutputStream out = new FluentOutputStream();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                // Dates take the shortest two's-complement form: 1000 becomes 03 E8, and 200
                // becomes 00 C8, where the extra 00 keeps the sign bit clear.
                byte[] value = fields[i] instanceof Long
                        ? BigInteger.valueOf((Long) fields[i]).toByteArray()
                        : ((String) fields[i]).getBytes(StandardCharsets.UTF_8);
                // An empty string still writes its tag with length 0, so it parses back as an
                // empty string rather than null.
                out.write((byte) (0x80 + i)).writeLength(value.length).write(value);
            }
        }
        return out.toByteArray();
    }

    public String getExternalId() {
        return externalId;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public Long getBeginDate() {
        return beginDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public String getConfigurationUrl() {
        return configurationUrl;
    }

    public String getReadbackUrl() {
        return readbackUrl;
    }
}
