package com.assaabloy.seos.access.domain;

/**
 * The number of a keyset on the credential.
 */
public enum KeyNumber {
    KEY_0((byte) 0x00),
    KEY_1((byte) 0x01),
    KEY_2((byte) 0x02);

    private final byte number;

    KeyNumber(byte number) {
        this.number = number;
    }

    public byte number() {
        return number;
    }
}
