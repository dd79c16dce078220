package com.assaabloy.seos.access.apdu;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

/**
 * The two trailing bytes of an APDU response (ISO 7816-4).
 */
public final class StatusWord {
    public static final StatusWord NO_ERROR = new StatusWord(0x9000);
    public static final StatusWord WRONG_LENGTH = new StatusWord(0x6700);
    public static final StatusWord FILE_NOT_FOUND = new StatusWord(0x6A82);
    public static final StatusWord UNKNOWN = new StatusWord(0x6F00);

    private final int value;

    private StatusWord(int value) {
        // Masked to 16 bits, so valueOf(0x19000) returns NO_ERROR.
        this.value = value & 0xFFFF;
    }

    /** The status word of the value; the named ones are single instances, so == compares them. */
    public static StatusWord valueOf(int value) {
        // A named constant stays a single instance only while it is listed here.
        for (StatusWord known : new StatusWord[]{NO_ERROR, WRONG_LENGTH, FILE_NOT_FOUND, UNKNOWN}) {
            if (known.value == (value & 0xFFFF)) {
                return known;
            }
        }
        // Any other value gets a new object on each call, so compare those with equals, not ==.
        return new StatusWord(value);
    }

    /** The status word in the last two bytes of a response. */
    public static StatusWord parse(byte[] response) {
        if (response == null || response.length < 2) {
            throw new IllegalArgumentException("A status word needs two bytes");
        }
        int n = response.length;
        // & 0xFF stops sign extension: bytes 90 00 give 0x9000, not a negative int.
        return valueOf(((response[n - 2] & 0xFF) << 8) | (response[n - 1] & 0xFF));
    }

    public int value() {
        return value;
    }

    public byte[] toBytes() {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public String toHexString() {
        return HexUtils.toHex(toBytes());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StatusWord && ((StatusWord) o).value == value;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares the 16-bit value.
        return value;
    }

    @Override
    public String toString() {
        return toHexString();
    }
}
