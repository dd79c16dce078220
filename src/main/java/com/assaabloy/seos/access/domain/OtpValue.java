package com.assaabloy.seos.access.domain;

import java.nio.charset.StandardCharsets;

/**
 * A one-time password of a key, as the digits the card computed.
 */
public class OtpValue {
    private final String digits;

    public OtpValue(byte[] data) {
        // The bytes are kept as received, as ASCII characters. Nothing checks that they are
        // digits.
        this.digits = new String(data, StandardCharsets.US_ASCII);
    }

    public String formatted() {
        return digits;
    }
}
