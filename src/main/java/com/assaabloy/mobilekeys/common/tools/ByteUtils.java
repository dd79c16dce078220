package com.assaabloy.mobilekeys.common.tools;

/**
 * Byte-level helpers.
 */
public final class ByteUtils {
    private ByteUtils() {
    }

    /** The short in two bytes, most significant first. */
    public static byte[] shortToByteArray(short value) {
        // The cast keeps the low eight bits of each shift: 0x1234 gives 12 34.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /** The two arrays one after the other. */
    public static byte[] join(byte[] first, byte[] second) {
        // A null array for either argument throws NullPointerException; empty arrays join to the
        // other one.
        byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
